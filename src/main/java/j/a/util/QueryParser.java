/*
 * Parses a query string into a map from each decoded name to all of its decoded values, keeping
 * names in first-seen order and values in their order.
 */
package j.a.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a query string such as "a=1&b=x%20y&a=2" into decoded names and their values, in order.
 */
public final class QueryParser {
    public static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        // Empty segments, such as those from && or a trailing &, are skipped; a null query throws.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first = splits the pair, so a=b=c gives name a and value b=c; a pair
            // without = gets an empty value.
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            // URLDecoder turns + into a space and throws IllegalArgumentException on a malformed
            // escape such as %zz.
            parameters.computeIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return parameters;
    }
}

/*
 * Turns rates XML into a list of DailyRates, one per element child of the first Cube element, in
 * document order. Each day starts with a copy of the repository's EUR rate. For every listed
 * currency that has an entry in the repository's defaultRates, it adds a copy of that entry with
 * the parsed rate set. Null input, or XML that fails to parse, gives an empty list, never null.
 */
package app.currency;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EcbRatesParser {

    // Parses the ECB rates XML into one DailyRates entry per day
    public static ArrayList<DailyRates> parseRates(String xml) {
        ArrayList<DailyRates> result = new ArrayList<>();

        if (xml == null) {
            return result;
        }

        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse external entities where the parser supports these features
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the platform parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doc == null) {
            return result;
        }

        // Elements come back in document order, so item 0 is the outermost Cube. Its children are
        // per-day Cubes, and theirs are per-currency ones. Example: a day Cube holding one Cube
        // with currency "USD" and rate "1.08" gives a day with EUR at 1 and USD at 1.08.
        NodeList cubeNodes = doc.getElementsByTagName("Cube");
        if (cubeNodes.getLength() <= 0) {
            return result;
        }

        Node rootNode = cubeNodes.item(0);
        if (rootNode == null) {
            return result;
        }

        NodeList all = rootNode.getChildNodes();
        for (int i = 0; i < all.getLength(); i++) {
            Node dayNode = all.item(i);
            if (dayNode == null || dayNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element dayElement = (Element) dayNode;
            // getAttribute returns an empty string rather than null when "time" is absent.
            String time = dayElement.getAttribute("time");
            final DailyRates day = new DailyRates();
            day.setDate(time);

            NodeList rates = dayElement.getChildNodes();
            // A day Cube with no child elements is still added, holding only the EUR entry.
            if (rates == null) {
                continue;
            }

            // Looked up for each day, so the repository's current eurRate and defaultRates decide
            // the flag ids and which codes are kept.
            final CurrencyRepository repo = CurrencyRepository.getInstance();
            final CurrencyRate eurRate = new CurrencyRate(repo.getEurRate());
            day.put(eurRate.currency, eurRate);

            for (int j = 0; j < rates.getLength(); j++) {
                Node rateNode = rates.item(j);
                if (rateNode == null || rateNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                Element rateElement = (Element) rateNode;
                String currency = rateElement.getAttribute("currency");
                String rate = rateElement.getAttribute("rate");

                // Codes with no entry in defaultRates are skipped without notice. After loadRates
                // has run once, that means codes absent from the first day previously loaded.
                CurrencyRate defaultRate = repo.getDefaultRates().get(Currency.get(currency));
                if (defaultRate != null) {
                    CurrencyRate currencyRate = new CurrencyRate(defaultRate);
                    // A missing or non-numeric rate makes Float.parseFloat throw
                    // NumberFormatException. Nothing here catches it, so it leaves parseRates.
                    currencyRate.setRate(Float.parseFloat(rate));
                    day.put(currencyRate.currency, currencyRate);
                }
            }

            result.add(day);
        }

        return result;
    }
}

/*
 * Tests the currency rates path: EcbRatesParser turning ECB XML into per-day rates, CrossRate
 * dividing one rate by another, and CurrencyRepository downloading, caching and falling back to
 * its cached file through AppTestBase's local HTTP server. The load helper sets the singleton
 * repository's URL and starts loadRates. Its callback stores either the rates list or the
 * exception in one shared reference. The helper then pumps the main Looper until that reference is
 * set.
 */
package app.currency;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class CurrencyRepositoryTest extends AppTestBase {
    /**
     * Holds the last answer, either a List<DailyRates> or an Exception; null means no answer has
     * come yet.
     */
    public final AtomicReference<Object> result = new AtomicReference<>();

    public Object load(String url) throws Exception {
        // Cleared first so that waitFor does not return at once with the previous load's answer.
        result.set(null);
        CurrencyRepository.getInstance().ratesUrl = url;
        CurrencyRepository.getInstance().loadRates(RuntimeEnvironment.getApplication(), new CurrencyRepository.RatesCallback() {
            public void onSuccess(List<DailyRates> rates) {
                result.set(rates);
            }

            public void onFailure(Exception exception) {
                result.set(exception);
            }
        });
        // waitFor throws an AssertionError if neither callback has run after about 200 rounds of
        // 25 ms.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    public static String firstDate(Object rates) {
        // The cast holds only when load returned the rates list; given an exception result, it
        // throws ClassCastException.
        return ((List<DailyRates>) rates).get(0).getDate();
    }

    @Test
    public void parserKeepsKnownCurrenciesOfEachDayInDocumentOrder() throws Exception {
        List<DailyRates> days = EcbRatesParser.parseRates(new String(readResource("eurofxref-hist-90d.xml"), UTF_8));

        // The days keep the file's order, so the later date comes first.
        assertEquals(2, days.size());
        assertEquals("2026-12-15", days.get(0).getDate());
        assertEquals("2026-12-14", days.get(1).getDate());
        for (DailyRates day : days) {
            // ISK is skipped; EUR comes first at 1.
            assertEquals(List.of(Currency.EUR, Currency.USD, Currency.JPY, Currency.GBP, Currency.CHF), new ArrayList<>(day.keySet()));
            assertEquals(1.0f, day.get(Currency.EUR).getRate(), 0);
        }
        // The second day's USD rate is read from the file unchanged.
        assertEquals(1.0488f, days.get(1).get(Currency.USD).getRate(), 0);
    }

    @Test
    public void crossRateIsQuoteOverBase() {
        CurrencyRate usd = new CurrencyRate(Currency.USD, 0).setRate(2f);
        CurrencyRate jpy = new CurrencyRate(Currency.JPY, 0).setRate(300f);

        // Worked example: JPY per USD is the quote's rate over the base's rate, 300 / 2 = 150.
        assertEquals(150f, new CrossRate(usd, jpy).crossRate(), 0);
    }

    @Test
    public void goodDownloadIsCachedAndDeliveredWhenLaterDownloadsFail() throws Exception {
        byte[] xml = readResource("eurofxref-hist-90d.xml");
        // The path asked for is r.xml, yet the cache file checked below is named
        // eurofxref-hist-90d.xml, so the cache name does not follow the URL.
        List<DailyRates> rates = (List<DailyRates>) load(startServer("eurofxref-hist-90d.xml") + "r.xml");

        CurrencyRepository repository = CurrencyRepository.getInstance();
        // The repository keeps the very list it delivered, and its default rates are that list's
        // first day.
        assertSame(rates, repository.rates);
        assertSame(rates.get(0), repository.getDefaultRates());
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "eurofxref-hist-90d.xml");
        assertArrayEquals(xml, Files.readAllBytes(cache.toPath()));

        server.stop(0);
        String missing = startServer(null) + "r.xml";
        // The new server answers 404, but the load still delivers the cached rates with the same
        // first day.
        assertEquals("2026-12-15", firstDate(load(missing)));
        // Both servers record into the same requests list, so this holds the first download and
        // the failed one.
        assertEquals(List.of("/r.xml", "/r.xml"), requests);
        // The failed download leaves the cache file as it was.
        assertArrayEquals(xml, Files.readAllBytes(cache.toPath()));

        server.stop(0);
        // With no server listening, the connection fails, yet the cache is still delivered.
        assertEquals("2026-12-15", firstDate(load(missing)));
    }

    @Test
    public void ioErrorIsReportedWithoutCache() throws Exception {
        String url = startServer(null);
        // Stopping the server right after it starts leaves its port with no listener, so the
        // connection is refused; nothing was cached in this test, so onFailure gets the error
        // itself.
        server.stop(0);

        assertTrue(load(url) instanceof ConnectException);
    }
}

/*
 * Keeps a fixed map of the supported currencies with their flag drawables, where EUR starts at
 * rate 1 and every other currency at 0. loadRates fetches the rates file with OkHttp, sending the
 * device WebView's user-agent, and parses it with EcbRatesParser. When the parse succeeds, it
 * caches the raw XML in app storage. Results reach the RatesCallback on the main thread through
 * deliverRates, which also stores the full list and makes the first parsed day the new
 * defaultRates. EcbRatesParser reads eurRate and defaultRates back through getInstance while
 * building each day.
 */
package app.currency;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import me.currency.converter.CurrencyConverterApplication;
import me.ezycurrency.converter.R;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the default currency rates and loads the ECB rate history of the last 90 days,
 * falling back to a cached copy of the rates file when the download fails.
 */
public class CurrencyRepository {

    /**
     * Address of the ECB rates file; runs and tests point it at a server on this machine.
     */
    public String ratesUrl = "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-hist-90d.xml";

    /**
     * Shared with defaultRates and copied by EcbRatesParser for every parsed day, so its rate
     * becomes the EUR rate of each later parse.
     */
    public final CurrencyRate eurRate = new CurrencyRate(Currency.EUR, R.drawable.flag_eur);
    public List<DailyRates> rates;
    /**
     * An anonymous DailyRates subclass whose instance block runs at construction. eurRate is
     * declared above, so it is already non-null here when its rate is set to 1.
     */
    public DailyRates defaultRates = new DailyRates() {{
        eurRate.setRate(1.0f);

        put(Currency.EUR, eurRate);
        put(Currency.USD, new CurrencyRate(Currency.USD, R.drawable.flag_usd));
        put(Currency.JPY, new CurrencyRate(Currency.JPY, R.drawable.flag_jpy));
        put(Currency.BGN, new CurrencyRate(Currency.BGN, R.drawable.flag_bgn));
        put(Currency.CZK, new CurrencyRate(Currency.CZK, R.drawable.flag_czk));
        put(Currency.DKK, new CurrencyRate(Currency.DKK, R.drawable.flag_dkk));
        put(Currency.GBP, new CurrencyRate(Currency.GBP, R.drawable.flag_gbp));
        put(Currency.HUF, new CurrencyRate(Currency.HUF, R.drawable.flag_huf));
        put(Currency.PLN, new CurrencyRate(Currency.PLN, R.drawable.flag_pln));
        put(Currency.RON, new CurrencyRate(Currency.RON, R.drawable.flag_ron));
        put(Currency.SEK, new CurrencyRate(Currency.SEK, R.drawable.flag_sek));
        put(Currency.CHF, new CurrencyRate(Currency.CHF, R.drawable.flag_chf));
        put(Currency.NOK, new CurrencyRate(Currency.NOK, R.drawable.flag_nok));
        put(Currency.HRK, new CurrencyRate(Currency.HRK, R.drawable.flag_hrk));
        put(Currency.RUB, new CurrencyRate(Currency.RUB, R.drawable.flag_rub));
        put(Currency.TRY, new CurrencyRate(Currency.TRY, R.drawable.flag_try));
        put(Currency.AUD, new CurrencyRate(Currency.AUD, R.drawable.flag_aud));
        put(Currency.BRL, new CurrencyRate(Currency.BRL, R.drawable.flag_brl));
        put(Currency.CAD, new CurrencyRate(Currency.CAD, R.drawable.flag_cad));
        put(Currency.CNY, new CurrencyRate(Currency.CNY, R.drawable.flag_cny));
        put(Currency.HKD, new CurrencyRate(Currency.HKD, R.drawable.flag_hkd));
        put(Currency.ILS, new CurrencyRate(Currency.ILS, R.drawable.flag_ils));
        put(Currency.INR, new CurrencyRate(Currency.INR, R.drawable.flag_inr));
        put(Currency.KRW, new CurrencyRate(Currency.KRW, R.drawable.flag_krw));
        put(Currency.MXN, new CurrencyRate(Currency.MXN, R.drawable.flag_mxn));
        put(Currency.MYR, new CurrencyRate(Currency.MYR, R.drawable.flag_myr));
        put(Currency.PHP, new CurrencyRate(Currency.PHP, R.drawable.flag_php));
        put(Currency.SGD, new CurrencyRate(Currency.SGD, R.drawable.flag_sgd));
        put(Currency.THB, new CurrencyRate(Currency.THB, R.drawable.flag_thb));
        put(Currency.ZAR, new CurrencyRate(Currency.ZAR, R.drawable.flag_zar));
    }};

    /**
     * Returns the repository held by the application object. EcbRatesParser looks up rates through
     * this, not through the instance that called loadRates.
     */
    public static CurrencyRepository getInstance() {
        return CurrencyConverterApplication.getInstance().getRepository();
    }

    public CurrencyRate getEurRate() {
        return eurRate;
    }

    public DailyRates getDefaultRates() {
        return defaultRates;
    }

    public void loadRates(final Context context, final RatesCallback callback) {
        // Lives in internal app storage under the rates file's name and is overwritten after each
        // download that parses into at least one day.
        final File cache = new File(context.getFilesDir(), "eurofxref-hist-90d.xml");

        // The WebView is created only to read the user-agent string and is destroyed at once.
        // Creating it requires a thread Android allows to build views, normally the main thread.
        final WebView webView = new WebView(context);
        final String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();

        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", userAgent);
        builder.url(ratesUrl);
        final Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        // enqueue runs the request on OkHttp's background threads. Only what deliverRates posts
        // reaches the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // On failure, the cached file is used if it parses into at least one day;
                // otherwise the error goes to the callback. onFailure runs directly on the thread
                // that called onFailure, not through the Handler.
                List<DailyRates> rates = readCachedRates(cache);
                if (rates != null && rates.size() > 0) {
                    deliverRates(call, rates);
                    return;
                }

                callback.onFailure(e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The whole body is read as a string with no status check. A response that is not
                // rates XML parses into an empty list.
                String xml = response.body().string();
                List<DailyRates> rates = EcbRatesParser.parseRates(xml);
                if (rates != null && rates.size() > 0) {
                    // Only XML that yields at least one day replaces the cache, so a bad response
                    // never overwrites the last good copy.
                    FileUtils.writeByteArrayToFile(cache, xml.getBytes(StandardCharsets.UTF_8));
                }

                // An empty result is passed on too. deliverRates routes it back through onFailure, which
                // gives the cache a chance.
                deliverRates(call, rates);
            }

            // Any read or parse exception is printed and treated the same as having no cache,
            // returning null.
            public final List<DailyRates> readCachedRates(File cache) {
                try {
                    if (cache.exists()) {
                        String xml = FileUtils.readFileToString(cache);
                        return EcbRatesParser.parseRates(xml);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            public final void deliverRates(final Call call, final List<DailyRates> rates) {
                // Posting to the main looper makes setRates, setDefaultRates and the callback run
                // on the UI thread. For example, a failed download with a usable cache goes
                // onFailure, then deliverRates, then onSuccess on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The empty case is reported as an IOException carrying the
                    // R.string.no_exchange_rates text, after the cache is tried.
                    if (rates == null || rates.size() < 1) {
                        // This cannot loop: onFailure only calls deliverRates again with a
                        // non-empty cached list. Otherwise it ends in callback.onFailure, here on
                        // the main thread.
                        onFailure(call, new IOException(context.getString(R.string.no_exchange_rates)));
                        return;
                    }

                    // From now on, defaultRates is the first parsed day. Later parses therefore
                    // take flag ids, and the set of currencies they keep, from that day.
                    setRates(CurrencyRepository.this, rates);
                    setDefaultRates(CurrencyRepository.this, rates.get(0));
                    callback.onSuccess(rates);
                });
            }
        });
    }

    public interface RatesCallback {
        void onSuccess(List<DailyRates> rates);
        void onFailure(Exception exception);
    }

    // Static accessors

    public static CurrencyRate eurRateOf(CurrencyRepository repo) {
        return repo.eurRate;
    }

    /**
     * The parameters are raw Lists, so any list is stored unchecked. The same list is returned.
     */
    public static List setRates(CurrencyRepository repository, List rates) {
        return repository.rates = rates;
    }

    /**
     * Replaces the repository's default map with the given day and returns that day.
     */
    public static DailyRates setDefaultRates(CurrencyRepository repository, DailyRates defaultRates) {
        return repository.defaultRates = defaultRates;
    }
}

/*
 * Robolectric tests of analytics through the SDK. They check that events, purchases, screens and
 * exceptions reach the Firebase, AppsFlyer, Crashlytics, Sentry and postback trackers, that the
 * monetization manager logs ad events, and that app start and retention events are logged. A local
 * test server receives the network calls, and log output is read back through ShadowLog.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import app.ads.mediation.network.AdNetwork.AdType;
import app.billing.ProductDetails;
import app.currency.CurrencyRepository;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import core.sdk.analytics.PostbackTracker;
import core.sdk.analytics.SentryTracker;

import io.sentry.Sentry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.currency.converter.MainActivity;

import net.melvovia.sdk.MelvoviaSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTestBase;

public class AnalyticsTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final List<String> events = new ArrayList<>();
    /**
     * Records only event names, for tests that check the exact order of events.
     */
    final AnalyticsTracker recorder = new AnalyticsTracker() {
        public void logEvent(Context c, String event, String value) {
            events.add(event);
        }

        public void logException(Context c, Throwable e) {
        }

        public void logPurchase(Context c, float value, String currency, String type, String id) {
        }
    };

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsPurchasesScreensAndExceptionsReachEveryTracker() throws Exception {
        String url = startServer(null);
        AnalyticsManager analytics = MelvoviaSDK.get().getAnalytics();
        // The first postback tracker is built while the stored referrer has no postback parameter,
        // so its URL stays null.
        prefs.edit().putString("cref", "utm_source=x").commit();
        analytics.addTracker(new PostbackTracker(app));
        // The second tracker sees an encoded postback pointing at the test server's /pb path.
        prefs.edit().putString("cref", "utm_source=x&postback=" + URLEncoder.encode(url + "pb", "UTF-8")).commit();
        analytics.addTracker(new PostbackTracker(app));
        // Sentry is pointed at the local server, so its envelope request is counted with the
        // others.
        analytics.addTracker(new SentryTracker(app, "http://key@127.0.0.1:" + server.getAddress().getPort() + "/1"));
        // MainActivity's rates request then reaches the local server as well.
        CurrencyRepository.getInstance().ratesUrl = url + "rates";

        analytics.logEvent(app, "go", "v");
        // 1990000 micros are 1.99 USD, the value the trackers report.
        ProductDetails product = new ProductDetails(new SkuDetails(
                "{\"productId\":\"remove_ads\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        MelvoviaSDK.get().getPurchaseStateHandler().onPurchased(app, new Purchase("{\"orderId\":\"o1\"}", ""), product);
        // Setting up MainActivity logs its screen view and starts the rates request.
        Robolectric.buildActivity(MainActivity.class).setup();
        Exception error = new IllegalStateException("boom");
        MelvoviaSDK.logException(app, error);
        // Flushing sends the Sentry envelope before the requests are counted.
        Sentry.flush(2000);

        assertTrue(logs("FirebaseAnalytics").containsAll(List.of("Event go {value=v}",
                "Event purchase {currency=USD, item_id=o1, item_name=remove_ads, value=1.99}",
                "Event screen_view {screen_class=me.currency.converter.MainActivity, screen_name=MainActivity}")));
        assertTrue(logs("AppsFlyer").containsAll(List.of("Event go {label=v}", "Event screen_view {label=MainActivity}",
                "Event af_purchase {af_currency=USD, af_revenue=1.99, af_content_id=o1, af_content_type=remove_ads}")));
        assertSame(error, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable);
        // Rates, Sentry and three postbacks; the tracker without a postback parameter sends nothing.
        waitFor(() -> requests.size() == 5);
        assertTrue(requests.containsAll(List.of("/api/1/envelope/", "/pb?event=go&value=v",
                "/pb?event=purchase&value=1.99", "/pb?event=screen_view&value=MainActivity")));
        Sentry.close();
    }

    @Test
    public void adShownAndClickedAreLoggedAsEvents() {
        MelvoviaSDK.get().getAnalytics().addTracker(recorder);
        MelvoviaSDK.get().monetizationManager.onAdShown(AdType.Interstitial);
        MelvoviaSDK.get().monetizationManager.onAdClicked(AdType.Banner);
        // A null ad type logs no event.
        MelvoviaSDK.get().monetizationManager.onAdShown(null);

        assertEquals(List.of("ad_interstitial_shown", "ad_banner_clicked"), events);
    }

    @Test
    public void startLogsFirstOpenThenStartAndEachRetentionDayOnce() {
        // These were logged when the application started, before this test ran: first open, start
        // and the first retention day.
        assertEquals(List.of("Event installed_app_first_open {value=}", "Event installed_app_start {value=}",
                "Event retention_day_first {value=}"), logs("FirebaseAnalytics"));
        AnalyticsManager analytics = new AnalyticsManager();
        analytics.addTracker(recorder);
        // This start falls on the same day as the app start, so only installed_app_start is
        // logged.
        analytics.onAppStart(app);
        // The stored session counter has the form millis|count; a time 25 hours ago makes each
        // following start fall on a new day.
        String dayAgo = System.currentTimeMillis() - 25 * 3600_000L + "|";
        // A stored count of 0 logs retention_day_second, 7 logs retention_day_ninth, and 8 logs no
        // retention event.
        for (int day : new int[] {0, 7, 8}) {
            prefs.edit().putString("2b_sessionCounter", dayAgo + day).commit();
            analytics.onAppStart(app);
        }
        // Marks the package as an instant app, so the next start logs instant_app_start in place
        // of installed_app_start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        analytics.onAppStart(app);

        assertEquals(List.of("installed_app_start", "installed_app_start", "retention_day_second",
                "installed_app_start", "retention_day_ninth", "installed_app_start", "instant_app_start"), events);
    }
}

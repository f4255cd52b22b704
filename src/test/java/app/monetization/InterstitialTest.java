/*
 * Tests when the monetization binder shows interstitials, the rating and remove-ads dialogs and
 * rewarded videos, under Robolectric with the MelvoviaSDK singleton. A tracker added before each
 * test records every analytics event as "event itemId". Most assertions read that list, or the ads
 * provider's lastInterstitialTime, which the tests expect to stay -1 while nothing has been shown.
 * Instead of waiting, the tests move time by lowering lastInterstitialTime or the binder's
 * startTimeMillis. They run queued main-Looper work with idle() before checking the events.
 */
package app.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.ads.mediation.AdsProvider;
import app.analytics.AnalyticsTracker;
import app.currency.CurrencyRepository;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.currency.converter.MainActivity;

import net.melvovia.sdk.IMonetizationBinder;
import net.melvovia.sdk.MelvoviaSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestBase;

public class InterstitialTest extends AppTestBase {
    /**
     * An empty itemId leaves a trailing space, as in "ad_interstitial_shown ".
     */
    public final List<String> events = new ArrayList<>();
    public Activity activity;
    public AdsProvider ads;

    @Before
    public void recordAnalytics() {
        // AppTestBase nulls MelvoviaSDK.instance after each test, so this tracker is added again
        // before every test.
        MelvoviaSDK.get().getAnalytics().addTracker(new AnalyticsTracker() {
            public void logEvent(Context context, String event, String itemId) {
                events.add(event + " " + itemId);
            }

            public void logException(Context context, Throwable e) {
            }

            public void logPurchase(Context context, float value, String currency, String type, String id) {
            }
        });
    }

    public void launches(int count) {
        // commit writes at once, so the launch count is already stored when the next call reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("appLaunchCounter", count).commit();
    }

    /**
     * Order matters: launches needs the activity's preferences, so the activity is built first;
     * the counter is written before initialize, and the ads provider is fetched only after idle
     * has run the main Looper.
     */
    public IMonetizationBinder start(int launchCount) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        launches(launchCount);
        IMonetizationBinder binder = MonetizationBinderFactory.createBinder();
        assertTrue(binder instanceof k);
        binder.initialize(activity);
        idle();
        ads = MelvoviaSDK.get().monetizationManager.getAdsProvider();
        return binder;
    }

    @Test
    public void resumeShowsTheInterstitialOnlyAfterFiveSecondsAndWhenAllowed() throws Exception {
        // A local server that answers 404 gives MainActivity's rates download a quick answer.
        CurrencyRepository.getInstance().ratesUrl = startServer(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        k binder = (k) controller.get().getBinder();
        AdsProvider ads = MelvoviaSDK.get().monetizationManager.getAdsProvider();
        idle();
        Field start = k.class.getField("startTimeMillis");
        start.setAccessible(true);
        // Setting the start time to now puts the first resume inside the five-second wait, so
        // nothing is shown.
        start.setLong(binder, System.currentTimeMillis());
        controller.pause().resume();
        assertEquals(-1, ads.lastInterstitialTime);
        IMonetizationBinder.CanShowOnResumeCallback no = () -> false;
        binder.setCanShowOnResumeInterstitialCallback(no);
        // Six seconds back passes the five-second wait, but the callback answering false still
        // blocks the interstitial.
        start.setLong(binder, System.currentTimeMillis() - 6000);
        controller.pause().resume();
        assertEquals(-1, ads.lastInterstitialTime);
        // Only with enough elapsed time and a callback answering true does a resume show the ad.
        binder.setCanShowOnResumeInterstitialCallback(() -> true);
        controller.pause().resume();
        idle();
        assertTrue(events.contains("ad_interstitial_shown "));
    }

    @Test
    public void ratingThenRemoveAdsThenInterstitialWithTheDelayBetween() throws Exception {
        // The dialog settings: at least 5 launches, a rating dialog every 5th launch, and priority
        // 2 for both dialogs.
        MelvoviaSDK.get().monetizationManager.config.put("dialogs", new JSONObject(
                "{requiredAppLaunchCount:5,showRatingDialogEveryNLaunch:5,ratingPriority:2,removeAdsPriority:2}"));
        IMonetizationBinder binder = start(4);
        binder.showInterstitial(activity);
        ads.lastInterstitialTime -= 18000;
        binder.showInterstitial(activity);
        // Across the two calls, with the last interstitial moved 18 s back between them, only the
        // rating dialog's screen view is logged.
        idle();
        assertEquals(List.of("screen_view rating_dialog"), events);
        ads.lastInterstitialTime -= 3000;
        binder.showInterstitial(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ads.lastInterstitialTime -= 21000;
        binder.showInterstitial(activity);
        // The chained assignment moves the time back another 21 s and keeps that value in last.
        long last = ads.lastInterstitialTime -= 21000;
        // The next ad is not loaded yet: nothing is shown and the delay does not restart.
        binder.showInterstitial(activity);
        assertEquals(last, ads.lastInterstitialTime);
        idle();
        // Together the calls log the rating dialog, then the remove-ads dialog, then the ad, each
        // only after the time was moved back.
        assertEquals(List.of("screen_view rating_dialog", "screen_view remove_ads", "ad_interstitial_shown "), events);

        // Every-N rule for the rating dialog, launch threshold for the remove-ads dialog.
        ads.ratingShown = ads.removeAdsShown = false;
        launches(6);
        // 6 is not a multiple of the every-5 rule, so no rating dialog is shown.
        assertFalse(ads.showRatingDialog(activity));
        launches(4);
        // 4 is below the threshold of 5, so the remove-ads dialog is refused.
        assertFalse(ads.showRemoveAdsDialog(activity));
    }

    @Test
    public void rewardedVideoIsRefusedButRestartsTheDelay() {
        IMonetizationBinder binder = start(0);
        boolean[] rewarded = {false};
        binder.showRewardedVideo(activity, (type, amount) -> rewarded[0] = true);
        // The refused video restarts the delay, so this interstitial is not shown either, and the
        // reward callback never runs.
        binder.showInterstitial(activity);
        idle();
        assertFalse(rewarded[0]);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aStaleInterstitialIsRefusedAndAFreshOneLoaded() {
        IMonetizationBinder binder = start(0);
        // Two hours of Looper time pass, so the first call refuses the stale ad and loads a new
        // one, which the second call shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        binder.showInterstitial(activity);
        idle();
        assertEquals(-1, ads.lastInterstitialTime);
        binder.showInterstitial(activity);
        idle();
        assertEquals(List.of("ad_interstitial_shown "), events);
    }
}

/*
 * Robolectric tests of ad setup through the SDK's monetization manager. They cover queued actions
 * that run once the ad network is ready, adapter selection from config, Facebook Audience Network
 * test mode, native ad loading and recycling, and the ad cache's serving order and expiry. Each
 * test gets a newly set-up activity and the SDK's current manager.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.cache.AdCache;
import app.ads.mediation.AdsProvider;
import app.ads.nativead.NativeAdView2;
import app.monetization.MonetizationBinderFactory;

import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import core.sdk.monetization.MonetizationManager;

import java.util.ArrayList;
import java.util.List;

import net.melvovia.monet.ads.fan.FanAdNetworkAdapter;
import net.melvovia.sdk.IMonetizationBinder;
import net.melvovia.sdk.MelvoviaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import resources.ResourceIds;

import testsupport.AppTestBase;

import ui.ad.appodeal.AppodealNativeAdFrame;

public class AdsTest extends AppTestBase {
    /**
     * Config key naming the FAN adapter class.
     */
    public static final String FAN = "net.melvovia.monet.ads.fan.FanAdNetworkAdapter";
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final MonetizationManager manager = MelvoviaSDK.get().monetizationManager;

    public String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void configureStartsFanCountsTheLaunchAndRunsQueuedActionsOnceInitialized() {
        // A stored launch counter of 4 lets the test check that two initialize calls add only one
        // launch, for a count of 5.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("appLaunchCounter", 4).commit();
        IMonetizationBinder binder = MonetizationBinderFactory.createBinder().initialize(activity);
        AdsProvider ads = manager.getAdsProvider();
        int[] ran = {0};
        // Not run yet: the network starts asynchronously, and the action waits in the queue until
        // idle runs the pending work.
        ads.runWhenReady(() -> ran[0]++);
        assertEquals(0, ran[0]);
        idle();
        ads.runWhenReady(() -> ran[0]++);
        // After idle the queued action has run and the new one runs at once, so the counter is 2.
        assertEquals(2, ran[0]);
        assertTrue(ads.selectedNetwork instanceof FanAdNetworkAdapter);
        // A second initialize keeps the same provider, because the manager returns early once it
        // has one.
        binder.initialize(activity);
        assertSame(ads, manager.getAdsProvider());
        assertEquals(5, ads.getLaunchCount(activity));
        // No test devices are configured, so FAN stays out of test mode.
        assertFalse(AdSettings.isTestMode());
    }

    @Test
    public void configureSkipsMissingAdaptersAndFallsBackToTheHighestPriority() throws Exception {
        // Gives FAN a priority of -1 and adds an AdMob entry with priority 2, whose adapter class
        // the test expects not to load.
        manager.config.put(FAN, new JSONObject("{priority:-1}"))
                .put("net.melvovia.monet.ads.admob.AdmobAdNetworkAdapter", new JSONObject("{priority:2}"));
        manager.initialize(activity);
        // Only FAN loads, so it is chosen despite its lower priority.
        assertEquals(1, manager.adsProvider.adapters.size());
        assertTrue(manager.adsProvider.selectedNetwork instanceof FanAdNetworkAdapter);

        // With no adapter class found nothing starts and actions stay queued.
        manager.config.remove(FAN);
        // Clearing the provider makes initialize build a new one instead of returning early.
        manager.adsProvider = null;
        manager.initialize(activity);
        boolean[] ran = {false};
        manager.adsProvider.runWhenReady(() -> ran[0] = true);
        idle();
        assertFalse(ran[0]);
        assertNull(manager.adsProvider.selectedNetwork);
        // The test expects the launch count to have risen once for each of its two provider
        // builds.
        assertEquals(2, manager.adsProvider.getLaunchCount(activity));
    }

    @Test
    public void testDevicesPutFanIntoTestMode() {
        // Rebuilds the monetization setup with one test device before the binder initializes.
        MelvoviaSDK.get().setTestDeviceList(List.of("dev1")).setupMonetization(RuntimeEnvironment.getApplication());
        MonetizationBinderFactory.createBinder().initialize(activity);
        assertTrue(AdSettings.isTestMode());
        assertTrue(AdSettings.getTestDevices().contains("dev1"));
    }

    @Test
    public void fanNativeAdsFillTheirLayoutLoadIntoContainersAndRecycle() {
        // idle lets the ad network finish starting before a native ad is requested.
        IMonetizationBinder binder = MonetizationBinderFactory.createBinder().initialize(activity);
        idle();
        FrameLayout box = new FrameLayout(activity);
        FrameLayout box2 = new FrameLayout(activity);
        binder.loadNativeAdInto(activity, box, null);
        assertEquals(View.VISIBLE, box.getVisibility());
        NativeAdView2 ad = (NativeAdView2) box.getChildAt(0);
        assertTrue(ad.getChildAt(0) instanceof NativeAdLayout);
        assertEquals("Sample advertiser", text(ad, ResourceIds.native_ad_title));
        assertEquals("Sample ad text", text(ad, ResourceIds.native_ad_body));
        assertEquals("Open", text(ad, ResourceIds.native_ad_call_to_action));
        // Recycling detaches the ad view from its container so it can be reused.
        binder.recycleNativeAdView(box);
        assertEquals(0, box.getChildCount());
        binder.loadNativeAdInto(activity, box2, null);
        // The recycled view is handed out again instead of a new one being built.
        assertSame(ad, box2.getChildAt(0));
    }

    /**
     * Builds an Appodeal frame whose ad adds the frame to destroyed when it is destroyed; setting
     * the same ad a second time must still leave exactly one content view.
     */
    public AppodealNativeAdFrame frame(List<Object> destroyed) {
        AppodealNativeAdFrame frame = new AppodealNativeAdFrame(activity);
        frame.setNativeAd(() -> destroyed.add(frame));
        frame.setNativeAd(frame.getNativeAd());
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof NativeAdViewContentStream);
        return frame;
    }

    @Test
    public void adCacheServesWaitersFirstThenLastInFirstOutAndDropsExpiredAds() {
        List<Object> got = new ArrayList<>();
        List<Object> destroyed = new ArrayList<>();
        int[] loads = {0};
        // loadAd only counts calls, so every ad the cache hands out comes from returnAds.
        AdCache cache = new AdCache() {
            @Override
            public void loadAd(Activity activity) {
                loads[0]++;
            }
        };
        // The cache is empty, so this caller waits.
        cache.obtainAd(activity, got::add);
        AppodealNativeAdFrame f1 = frame(destroyed);
        AppodealNativeAdFrame f2 = frame(destroyed);
        AppodealNativeAdFrame f3 = frame(destroyed);
        cache.returnAds(List.of(f1, f2, f3));
        cache.obtainAd(activity, got::add);
        // The waiting caller receives f1 first; the next obtain takes the last returned ad, f3,
        // which leaves f2 in the cache.
        assertEquals(List.of(f1, f3), got);

        // Ages f2 by 3601000 ms, just over an hour, so that it counts as expired.
        f2.createdTime -= 3601000;
        NativeAd fan = new NativeAd(activity, "x");
        NativeAdView2 invalidated = new NativeAdView2(activity);
        invalidated.setNativeAd(fan);
        // Destroying the FAN ad invalidates the view that holds it.
        fan.destroy();
        cache.returnAds(List.of(invalidated));
        // The invalidated view and the expired f2 are both dropped, so nothing new is delivered
        // and only f2's ad is destroyed. The test expects two loads across all three obtains.
        cache.obtainAd(activity, got::add);
        assertEquals(2, got.size());
        assertEquals(List.of(f2), destroyed);
        assertEquals(2, loads[0]);
    }
}

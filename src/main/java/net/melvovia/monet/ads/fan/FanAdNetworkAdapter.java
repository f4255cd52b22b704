/*
 * Adapts the com.facebook.ads library to the mediation AdNetwork contract, serving banners, native
 * ads and interstitials. initialize must run first: it reads the placement ids from the JSON
 * config, starts loading the interstitial and then reports readiness through postInitialized. The
 * banner and native methods read bannerId and nativeId, which are set there, and do nothing
 * without them. One InterstitialAd and one shared listener are kept, and each dismissal reports
 * the close and loads the next ad. Rewarded video is not served.
 */
package net.melvovia.monet.ads.fan;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import app.ads.mediation.network.AdNetwork;
import app.ads.mediation.network.RewardCallback;
import app.ads.nativead.NativeAdView2;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FanAdNetworkAdapter extends AdNetwork {
    public String bannerId;
    public String nativeId;

    public InterstitialAd interstitialAd;

    @Override
    public AdNetworkType type() {
        return AdNetworkType.FAN;
    }

    @Override
    public String tag() {
        return "FanAdNetworkAdapter";
    }

    @Override
    public void showRewardedVideo(Activity activity, RewardCallback callback) {
        // Only logs; the callback is never invoked, so callers get no reward and no failure signal
        // from this network.
        Log.e("FanAdNetworkAdapter", "FAN does not support rewarded videos.");
    }

    @Override
    public View createBanner(Activity activity) {
        // A missing or empty id yields null, so no view is created.
        if (StringUtils.isEmpty(bannerId)) return null;
        AdView adView = new AdView(activity, bannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Loading starts here, but the view is returned before it completes and fills in on its
        // own once an ad arrives.
        adView.loadAd();
        return adView;
    }

    @Override
    public void getNativeAdViews(Activity activity, NativeAdListener2 listener, int maxCount) {
        if (StringUtils.isEmpty(nativeId)) return;
        // Requests maxCount ads independently; zero or a negative count requests none. Each ad
        // that loads is delivered in its own call with a one-element list, so the listener may
        // fire up to maxCount times, in any order.
        for (int i = 0; i < maxCount; i++) {
            NativeAd nativeAd = new NativeAd(activity, nativeId);
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new com.facebook.ads.NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                // Failures are ignored, so an ad that fails to load never reaches the listener.
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    NativeAdView2 adView = new NativeAdView2(activity);
                    adView.setNativeAd(nativeAd);
                    if (listener != null) listener.onNativeAdsLoaded(Collections.singletonList(adView));
                }

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}
            }).build());
        }
    }

    @Override
    public void test(Activity activity) {
    }

    @Override
    public void initialize(Activity activity, JSONObject data, InitializationCallback callback) throws Exception {
        // optString returns an empty string for a missing key, which the isEmpty checks treat as
        // not configured.
        bannerId = data.optString("bannerId");
        String interstitialId = data.optString("interstitialId");
        if (!StringUtils.isEmpty(interstitialId)) {
            interstitialAd = new InterstitialAd(activity, interstitialId);
            // The first interstitial is requested right away; interstitialListener is already set
            // by its field initializer during construction, even though it is declared further
            // down.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
        }
        nativeId = data.optString("nativeId");

        AudienceNetworkAds.initialize(activity);

        postInitialized(this, callback);
    }

    /**
     * Shared by every interstitial load, so the dismiss handler can chain the next request on the
     * same ad object.
     */
    public final InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            notifyAdClosed(AdType.Interstitial);
            // Reloads the same InterstitialAd after each dismissal so the next showInterstitial
            // call can find an ad ready.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public boolean showInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // An ad can be loaded and still be invalidated. It is refused here and a fresh one is
            // loaded for the next call.
            if (interstitialAd.isAdInvalidated()) {
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
                return false;
            }
            // Returns the library's result from show(); false also covers no interstitial id
            // configured and an ad not yet loaded.
            return interstitialAd.show();
        }
        return false;
    }

    @Override
    public void setTestMode(Activity activity, List<String> testDeviceIds) {
        // Enables test mode globally for the library; the activity argument is not used.
        AdSettings.setTestMode(true);
        AdSettings.addTestDevices(testDeviceIds);
    }

    @Override
    public void setUser(String uid) {
    }
}

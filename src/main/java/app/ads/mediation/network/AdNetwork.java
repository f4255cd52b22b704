/*
 * Base class for one ad network adapter, created by reflection from the class name held in an
 * AdNetworkType constant. Subclasses implement setup, banners, native ads, interstitials and
 * rewarded videos. When their setup finishes they call postInitialized, which marks the instance
 * initialized and reports to the InitializationCallback on the main thread. Load and close events
 * reach the registered AdStateCallback through notifyAdLoaded and notifyAdClosed, which skip a
 * missing callback and log callback failures.
 */
package app.ads.mediation.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ui.ad.base.NativeAdFrame;
import app.core.util.ErrorLogger;

import java.util.List;

import org.json.JSONObject;

public abstract class AdNetwork {
    /**
     * False until postInitialized's posted task runs; AdsProvider reads it to decide readiness and
     * whether to initialize a network.
     */
    public boolean initialized;
    public AdStateCallback stateCallback;

    public AdNetwork() {
    }

    public abstract AdNetworkType type();

    public abstract String tag();

    public abstract void initialize(Activity activity, JSONObject config,
                                    InitializationCallback callback) throws Exception;

    public abstract void setTestMode(Activity context, List<String> testDeviceIds);

    public abstract void setUser(String id);

    public void postInitialized(AdNetwork network, InitializationCallback callback) {
        // Posting to the main looper means the flag and the callback change on the main thread
        // after the current call returns, not synchronously.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    try {
                        // Set on this instance before the callback, so the callback's
                        // isInitialized count already includes it; the callback itself receives
                        // the passed network.
                        initialized = true;
                        callback.onInitialized(network);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                });
    }

    public abstract View createBanner(Activity context);

    /**
     * limit caps how many views are requested; NativeAdManager passes 6.
     */
    public abstract void getNativeAdViews(Activity context, NativeAdListener2 callback, int limit);

    public void notifyAdClosed(AdType type) {
        try {
            if (stateCallback != null) {
                stateCallback.onAdClosed(type);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void notifyAdLoaded(AdType type) {
        try {
            if (stateCallback != null) {
                stateCallback.onAdLoaded(type);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public abstract boolean showInterstitial(Activity activity);

    public abstract void showRewardedVideo(Activity context, RewardCallback callback);

    public abstract void test(Activity context);

    public boolean isInitialized() {
        return initialized;
    }

    public void setAdStateCallback(AdStateCallback callback) {
        this.stateCallback = callback;
    }

    public enum AdType {
        Banner("banner"), Interstitial("interstitial"), RewardedVideo("rewarded");

        public final String value;

        AdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each value is a fully qualified adapter class name, loaded with Class.forName and also used
     * as the remote config key.
     */
    public enum AdNetworkType {
        Appodeal("net.melvovia.monet.ads.appodeal.AppodealAdNetworkAdapter"),
        IronSource("net.melvovia.monet.ads.ironsource.IronSourceAdNetworkAdapter"),
        Admob("net.melvovia.monet.ads.admob.AdmobAdNetworkAdapter"),
        FAN("net.melvovia.monet.ads.fan.FanAdNetworkAdapter");

        public final String value;

        AdNetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface NativeAdListener2 {
        void onNativeAdsLoaded(List<NativeAdFrame> ads);
    }

    public interface InitializationCallback {
        void onInitialized(AdNetwork instance);
    }

    public interface AdStateCallback {
        void onAdClosed(AdType type);

        void onAdLoaded(AdType type);
    }
}

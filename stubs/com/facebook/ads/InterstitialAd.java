// Stand-in for Facebook Audience Network's InterstitialAd (ad service, not served here): loads, shows, is dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Loading and showing answer on the main Looper. A loaded ad goes stale after an hour; showing
 * uses it up.
 */
public class InterstitialAd implements Ad {
    private static final long LIFETIME_MS = 60 * 60 * 1000L;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private long loadedAt;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        // Loading always succeeds without a network fetch and never calls onError, unlike Audience
        // Network.
        post(() -> {
            loaded = true;
            loadedAt = SystemClock.elapsedRealtime();
            Log.i("InterstitialAd", "Interstitial loaded for placement " + placementId);
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt > LIFETIME_MS;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        InterstitialAdListener shownTo = listener;
        if (shownTo != null) {
            // No full-screen ad appears, so both callbacks come back to back, whereas the real ad
            // is dismissed when the user closes it.
            post(() -> {
                shownTo.onInterstitialDisplayed(this);
                shownTo.onInterstitialDismissed(this);
            });
        }
        return true;
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}

// Stand-in for Facebook Audience Network's NativeAdBase (ad service, not served here): loads placeholder texts; destroy invalidates.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener listener;
    private boolean destroyed;
    private final List<View> clickableViews = new ArrayList<>();

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Answers onAdLoaded on the main Looper, unless the ad was destroyed by then. */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        // Loading always succeeds without a network fetch, and unlike Audience Network, onError,
        // onMediaDownloaded and onLoggingImpression are never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        listener = null;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Clicks on the given views are reported to the listener until unregisterView. */
    void registerClickableViews(List<View> views) {
        unregisterView();
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            clickableViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    /**
     * These getters return fixed sample texts, while a real ad returns the content loaded for it.
     */
    public String getAdvertiserName() {
        return "Sample advertiser";
    }

    public String getAdBodyText() {
        return "Sample ad text";
    }

    public String getAdSocialContext() {
        return "Sample social context";
    }

    public boolean hasCallToAction() {
        return !getAdCallToAction().isEmpty();
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public static final class LoadConfig {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {
        private NativeAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}

/*
 * Declares the contract for a monetization facade covering purchases, purchase listeners,
 * interstitial and rewarded ads, native and banner ad placement, and resume handling, plus a no-op
 * fallback. Most methods return the binder so calls can be chained. DummyMonetizationBinder meets
 * every method by doing nothing, returning itself, or reporting false from noAds, and records the
 * exception that explains why the fallback is in use.
 */
package net.melvovia.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.ads.cache.AdLoadListener;
import app.ads.mediation.network.RewardCallback;
import app.billing.PurchaseEventListener;
import app.core.util.ErrorLogger;

import java.io.Closeable;

public interface IMonetizationBinder extends Closeable {
    /**
     * Redeclared without throws IOException, so callers, including try-with-resources blocks, need
     * not handle a checked exception.
     */
    @Override
    void close();

    IMonetizationBinder purchase(Activity activity, String productId);

    IMonetizationBinder registerAdView(View view);

    IMonetizationBinder registerPurchaseStateCallback(PurchaseEventListener listener);

    void removeAds(Activity activity);

    IMonetizationBinder showInterstitial(Activity activity);

    IMonetizationBinder showRewardedVideo(Activity activity, RewardCallback callback);

    IMonetizationBinder unregisterPurchaseStateCallback(PurchaseEventListener listener);

    /**
     * Has a single method, so it can be supplied as a lambda.
     */
    interface CanShowOnResumeCallback {
        boolean shouldShowOnResume();
    }

    void onResume(Activity activity);

    void setCanShowOnResumeInterstitialCallback(CanShowOnResumeCallback callback);

    boolean noAds();

    IMonetizationBinder initialize(Activity activity);

    IMonetizationBinder recycleNativeAdView(View view);

    IMonetizationBinder loadNativeAdInto(Activity activity, ViewGroup spaceView, AdLoadListener listener);

    IMonetizationBinder insertBannerAdInto(Activity activity, ViewGroup spaceView);

    /**
     * Static nested class of the interface, so it can be created without any other implementation
     * being present.
     */
    class DummyMonetizationBinder implements IMonetizationBinder {

        public DummyMonetizationBinder(Exception ex) {
            // Logged at info level with the cause attached as the throwable.
            Log.i("IMonetizationBinder", "Using dummy implementation of IMonetizationBinder, because no implementation found.", ex);
            // A failure inside the error logger is caught and printed so that building the
            // fallback never throws from here.
            try {
                ErrorLogger.logError(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public IMonetizationBinder purchase(Activity activity, String productId) {
            return this;
        }

        @Override
        public IMonetizationBinder registerAdView(View view) {
            return this;
        }

        @Override
        public IMonetizationBinder registerPurchaseStateCallback(PurchaseEventListener listener) {
            return this;
        }

        @Override
        public void removeAds(Activity activity) {

        }

        @Override
        public IMonetizationBinder showInterstitial(Activity activity) {
            return this;
        }

        @Override
        public IMonetizationBinder showRewardedVideo(Activity activity, RewardCallback callback) {
            return this;
        }

        @Override
        public IMonetizationBinder unregisterPurchaseStateCallback(PurchaseEventListener listener) {
            return this;
        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void setCanShowOnResumeInterstitialCallback(CanShowOnResumeCallback callback) {

        }

        @Override
        public boolean noAds() {
            // Reports that ads are not removed, so callers treat the user as seeing ads.
            return false;
        }

        @Override
        public IMonetizationBinder initialize(Activity activity) {
            return this;
        }

        @Override
        public IMonetizationBinder recycleNativeAdView(View view) {
            return this;
        }

        @Override
        public IMonetizationBinder loadNativeAdInto(Activity activity, ViewGroup spaceView, AdLoadListener listener) {
            return this;
        }

        @Override
        public IMonetizationBinder insertBannerAdInto(Activity activity, ViewGroup spaceView) {
            return this;
        }

        @Override
        public void close() {
            // do nothing
        }
    }
}

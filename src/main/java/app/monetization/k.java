/*
 * Implements the monetization binder by forwarding ad and purchase calls to the handler returned
 * by MelvoviaSDK, with each chaining method returning this. The constructor registers an internal
 * purchase listener, so completed purchases and loaded purchases re-run refreshAdVisibility, which
 * hides or shows the registered ad views depending on whether ads were removed. onResume shows an
 * interstitial only after the first five seconds, and only if an optional weakly held callback
 * agrees. close undoes the registration and drops the views and the callback.
 */
package app.monetization;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;

import app.ads.cache.AdLoadListener;
import app.ads.mediation.network.RewardCallback;
import app.billing.BillingException;
import app.billing.ProductDetails;
import app.billing.PurchaseEventListener;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.melvovia.sdk.IMonetizationBinder;
import net.melvovia.sdk.MelvoviaSDK;

public class k implements IMonetizationBinder {

    /**
     * Weakly keyed set: registered views drop out once garbage collected, so holding them here
     * does not keep them alive.
     */
    public final Set<View> adViews = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Construction time; onResume suppresses interstitials until more than 5000 ms have passed
     * since this moment.
     */
    public final long startTimeMillis = System.currentTimeMillis();

    public WeakReference<CanShowOnResumeCallback> canShowOnResumeCallback;

    /**
     * Cancellations and errors are ignored; a completed purchase and a loaded purchase list both
     * re-check ad visibility.
     */
    public final PurchaseEventListener purchaseListener = new PurchaseEventListener() {
        @Override
        public void onCancelled(Activity activity) {}

        @Override
        public void onPurchased(Context context, Purchase purchase, ProductDetails productDetails) {
            onPurchaseChanged(k.this);
        }

        @Override
        public void onError(Activity activity, BillingException billingException) {}

        @Override
        public void onPurchasesLoaded(Collection<Purchase> purchases) {
            onPurchaseChanged(k.this);
        }
    };

    public static void onPurchaseChanged(k binder) {
        binder.refreshAdVisibility();
    }

    public k loadNativeAd(Activity activity, ViewGroup adContainer, AdLoadListener loadCallback) {
        getSdkSession().loadNativeAd(activity, adContainer, loadCallback);
        return this;
    }

    public k startPurchase(Activity activity, String sku) {
        getSdkSession().purchase(activity, sku);
        return this;
    }

    public k releaseAdView(View adView) {
        getSdkSession().registerAdView(adView);
        return this;
    }

    public k addAdView(View view) {
        // Null views are ignored; a new view is hidden or shown at once instead of waiting for the
        // next purchase event.
        if (view != null) {
            adViews.add(view);
            refreshAdVisibility();
        }
        return this;
    }

    public k addPurchaseCallback(PurchaseEventListener listener) {
        getSdkSession().registerPurchaseCallback(listener);
        return this;
    }

    public k initSdk(Activity activity) {
        getSdkSession().initialize(activity);
        return this;
    }

    public k insertBanner(Activity activity, ViewGroup adContainer) {
        getSdkSession().insertBannerAd(activity, adContainer);
        return this;
    }

    public k showInterstitialAd(Activity activity) {
        getSdkSession().showInterstitial(activity);
        return this;
    }

    public k showRewardedAd(Activity activity, RewardCallback callback) {
        getSdkSession().showRewardedVideo(activity, callback);
        return this;
    }

    public k removePurchaseCallback(PurchaseEventListener listener) {
        getSdkSession().unregisterPurchaseCallback(listener);
        return this;
    }

    public k() {
        // Registers purchaseListener as soon as the binder exists; close removes the same
        // instance.
        addPurchaseCallback(purchaseListener);
    }

    // Hides registered ad views once ads have been removed
    public final void refreshAdVisibility() {
        // Reads noAds once per pass and applies it to every view, so a refresh can also set views
        // back to VISIBLE.
        boolean noAds = noAds();
        for (View adView : adViews) {
            if (adView != null) {
                adView.setVisibility(noAds ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void close() {
        removePurchaseCallback(purchaseListener);

        adViews.clear();
        canShowOnResumeCallback = null;
    }

    @Override
    public IMonetizationBinder initialize(Activity activity) {
        return initSdk(activity);
    }

    @Override
    public IMonetizationBinder insertBannerAdInto(Activity activity, ViewGroup adContainer) {
        return insertBanner(activity, adContainer);
    }

    @Override
    public IMonetizationBinder loadNativeAdInto(Activity activity, ViewGroup adContainer, AdLoadListener loadCallback) {
        return loadNativeAd(activity, adContainer, loadCallback);
    }

    /**
     * Looked up on every call rather than cached, so each forwarding method uses whatever handler
     * MelvoviaSDK.get() returns at that moment.
     */
    public final MelvoviaSDK.PurchaseStateHandler getSdkSession() {
        return MelvoviaSDK.get().getPurchaseStateHandler();
    }

    @Override
    public boolean noAds() {
        return getSdkSession().hasRemoveAdsPurchase();
    }

    @Override
    public void onResume(Activity activity) {

        // A set callback vetoes the interstitial by returning false; an unset callback, or one
        // already collected through the weak reference, lets it proceed.
        if (canShowOnResumeCallback != null && canShowOnResumeCallback.get() != null) {
            if (!canShowOnResumeCallback.get().shouldShowOnResume()) {
                return;
            }
        }

        // Example: resumed 3000 ms after construction, nothing is shown; resumed at 6000 ms, 6000
        // > 5000, so showInterstitial runs.
        if (System.currentTimeMillis() - startTimeMillis > 5000) {
            showInterstitial(activity);
        }
    }

    @Override
    public IMonetizationBinder purchase(Activity activity, String sku) {
        return startPurchase(activity, sku);
    }

    @Override
    public IMonetizationBinder recycleNativeAdView(View adView) {
        // Forwards to the SDK handler's registerAdView, not to the local adViews set used by this
        // class's registerAdView.
        return releaseAdView(adView);
    }

    @Override
    public IMonetizationBinder registerAdView(View view) {
        return addAdView(view);
    }

    @Override
    public IMonetizationBinder registerPurchaseStateCallback(PurchaseEventListener listener) {
        return addPurchaseCallback(listener);
    }

    @Override
    public void removeAds(Activity activity) {
        getSdkSession().removeAds(activity);
    }

    @Override
    public void setCanShowOnResumeInterstitialCallback(CanShowOnResumeCallback callback) {
        // Held only weakly, so the caller must keep its own reference, or the onResume check
        // lapses as if no callback were set.
        canShowOnResumeCallback = new WeakReference<>(callback);
    }

    @Override
    public IMonetizationBinder showInterstitial(Activity activity) {
        return showInterstitialAd(activity);
    }

    @Override
    public IMonetizationBinder showRewardedVideo(Activity activity, RewardCallback callback) {
        return showRewardedAd(activity, callback);
    }

    @Override
    public IMonetizationBinder unregisterPurchaseStateCallback(PurchaseEventListener listener) {
        return removePurchaseCallback(listener);
    }
}

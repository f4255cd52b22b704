/*
 * Holds the process-wide SDK singleton that wires analytics trackers, in-app billing and ad
 * mediation together. Builder-style methods, both the add/set forms and the with forms of
 * IMelvoviaSDK that delegate to them, register trackers on one AnalyticsManager and store
 * configuration in public fields. setupMonetization builds the MonetizationManager, reading
 * testDeviceIds at that moment and forwarding ad and screen events into analytics.
 * PurchaseStateHandler then routes ad and purchase requests to that manager, skips every ad
 * request once a purchase for one of inappPurchaseSkus is found, and logs purchases as revenue
 * events.
 */
package net.melvovia.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;

import app.ads.mediation.AdsProvider;
import app.ads.mediation.network.AdNetwork;
import app.analytics.AnalyticsManager;
import app.analytics.AppsFlyerTracker;
import app.analytics.CrashlyticsTracker;
import app.analytics.EventTracker;
import app.analytics.FirebaseTracker;
import core.sdk.analytics.PostbackTracker;
import core.sdk.analytics.SentryTracker;
import app.ads.cache.AdLoadListener;
import app.ads.mediation.network.RewardCallback;
import app.billing.BillingException;
import app.billing.ProductDetails;
import app.billing.PurchaseEventListener;
import app.billing.PurchaseManager;
import app.monetization.ResultCallback;
import core.sdk.monetization.MonetizationManager;
import app.core.util.ErrorLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MelvoviaSDK implements IMelvoviaSDK {
    /**
     * Set lazily by get(); being public and non-final, it can also be assigned directly.
     */
    public static MelvoviaSDK instance;
    public MonetizationManager monetizationManager;
    public List<String> testDeviceIds;
    public List<String> inappPurchaseSkus;
    public String removeAdsSkuId;

    /**
     * Returns the shared instance of the SDK, creating it on first use.
     */
    static public MelvoviaSDK get() {
        if (instance == null) instance = new MelvoviaSDK();
        return instance;
    }

    /**
     * Goes through get(), so it works before any configuration and creates the singleton if
     * needed.
     */
    static public void logException(Context context, Throwable ex) {
        get().getAnalytics().logException(context, ex);
    }


    /**
     * Single hub for all trackers; each add or with call appends one more tracker to it.
     */
    public final AnalyticsManager analyticsHub = new AnalyticsManager();

    /**
     * Returns the AnalyticsManager used for analytics actions including tracking events.
     */
    public AnalyticsManager getAnalytics() {
        return analyticsHub;
    }

    public MelvoviaSDK addAppsflyerAnalytics(Context context, String appsFlyerDevKey) {
        analyticsHub.addTracker(new AppsFlyerTracker(context, appsFlyerDevKey));
        return this;
    }

    public MelvoviaSDK addFirebaseAnalytics(Context context) {
        analyticsHub.addTracker(new FirebaseTracker(context));
        return this;
    }

    public MelvoviaSDK addFirebaseCrashlytics() {
        analyticsHub.addTracker(new CrashlyticsTracker());
        return this;
    }

    public MelvoviaSDK addFlurryAnalytics(Context context, String flurryApiKey) {
        analyticsHub.addTracker(new EventTracker(context, flurryApiKey));
        return this;
    }

    public final PurchaseStateHandler purchaseStateHandler = new PurchaseStateHandler();

    /**
     * Inner, non-static class, so it reads monetizationManager and inappPurchaseSkus from the
     * enclosing SDK at call time; setupMonetization must have run before it is used, or its
     * monetization calls fail.
     */
    public class PurchaseStateHandler implements PurchaseEventListener {
        @Override
        public void onPurchased(Context context, Purchase purchase, ProductDetails product) {
            // Purchases without product details are not logged.
            if (purchase == null || product == null) return;
            // Price is converted from micros to major units, e.g. 1990000 micros becomes 1.99; any
            // failure in the trackers is logged rather than thrown back into the billing flow.
            try {
                get().getAnalytics().logPurchase(context, product.getPriceAmountMicros() / 1000000f, product.getCurrencyCode(), product.getSku(), purchase.e());
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
            }
        }

        @Override
        public void onPurchasesLoaded(Collection<Purchase> purchases) {

        }

        @Override
        public void onError(Activity activity, BillingException ex) {

        }

        @Override
        public void onCancelled(Activity activity) {

        }

        /**
         * Runs the callback only when an ads provider exists and no ad-removing purchase is found;
         * otherwise it returns silently. Exceptions, including the one from a null
         * monetizationManager, are logged and swallowed.
         */
        public final void runOnMonetization(ResultCallback<AdsProvider> callback) {
            try {
                AdsProvider adsProvider = monetizationManager.getAdsProvider();
                if (adsProvider == null) return;
                if (hasRemoveAdsPurchase()) return;
                callback.onResult(adsProvider);
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
            }
        }

        /**
         * Same guard as runOnMonetization but for billing, without the remove-ads check, so
         * purchase calls still run after ads are removed.
         */
        public final void runOnPurchases(ResultCallback<PurchaseManager> callback) {
            try {
                PurchaseManager purchases = monetizationManager.getPurchaseManager();
                if (purchases == null) return;
                callback.onResult(purchases);
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
            }
        }

        /**
         * Unlike the run helpers, the first call is unguarded, so a null monetizationManager
         * throws here. Registering this handler as a purchase listener on each resume is what
         * routes billing events to onPurchased.
         */
        public void onActivityResumed(Activity activity) {
            monetizationManager.onResume(activity);
            registerPurchaseCallback(this);
        }


        /**
         * Not wrapped like the other calls, so an error or a missing manager propagates to the
         * caller.
         */
        public void initialize(Activity activity) {
            monetizationManager.initialize(activity);
        }

        public void insertBannerAd(Activity activity, ViewGroup spaceView) {
            runOnMonetization(m -> m.showBanner(activity, spaceView));
        }

        public void loadNativeAd(Activity activity, ViewGroup spaceView, AdLoadListener listener) {
            runOnMonetization(m -> m.showNativeAd(activity, spaceView, listener));
        }

        /**
         * True as soon as any SKU from inappPurchaseSkus has an entry in the purchase map; with
         * SKUs [a, b] and a map holding only b, the loop returns true on b. A null SKU list, no
         * match, or any exception, which is logged, gives false.
         */
        public boolean hasRemoveAdsPurchase() {
            try {
                if (inappPurchaseSkus == null) return false;
                Map<String, Purchase> map = monetizationManager.getPurchaseManager().getPurchasesMap();
                for (String s : inappPurchaseSkus) {
                    Purchase purchase = map.get(s);
                    if (purchase != null) {
                        return true;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            return false;
        }

        /**
         * Billing calls go through runOnPurchases, so they are not blocked by the remove-ads
         * check.
         */
        public void purchase(Activity activity, String productId) {
            runOnPurchases(p -> p.purchaseProduct(activity, productId));
        }

        public void registerAdView(View nativeAd) {
            runOnMonetization(in -> in.trackNativeView(nativeAd));
        }

        public void registerPurchaseCallback(PurchaseEventListener listener) {
            runOnPurchases(p -> p.addListener(listener));
        }

        public void removeAds(Activity activity) {
            runOnMonetization(in -> in.onRemoveAdsPurchase(activity));
        }

        /**
         * Like every ad call here, this is silently dropped while no provider is set or once an
         * ad-removing purchase exists.
         */
        public void showInterstitial(Activity activity) {
            runOnMonetization(in -> in.showInterstitial(activity));
        }

        public void showRewardedVideo(Activity activity, RewardCallback callback) {
            runOnMonetization(in -> in.showRewardedVideo(activity, callback));
        }

        public void unregisterPurchaseCallback(PurchaseEventListener listener) {
            runOnPurchases(p -> p.removeListener(listener));
        }
    }

    public PurchaseStateHandler getPurchaseStateHandler() {
        return purchaseStateHandler;
    }


    /**
     * Must be called before setupMonetization, which passes the list to the manager only when the
     * manager is built.
     */
    public MelvoviaSDK setTestDeviceList(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
        return this;
    }

    /**
     * Arrays.asList wraps the given array as a fixed-size list; calling again replaces the whole
     * list.
     */
    public MelvoviaSDK setInappPurchaseSkus(String... productIds) {
        inappPurchaseSkus = Arrays.asList(productIds);
        return this;
    }

    public MelvoviaSDK setupMonetization(Context context) {
        // Each call builds a new manager and replaces any previous one; the overrides below report
        // ad and screen events into this SDK's analytics.
        monetizationManager = new MonetizationManager(context, testDeviceIds) {
            @Override
            public void onAdShown(AdNetwork.AdType type) {
                try {
                    if (type == null) return;
                    // If type.getValue() returned "banner", the event name would be
                    // "ad_banner_shown"; null types are ignored and failures are logged.
                    MelvoviaSDK.this.getAnalytics().logEvent(context, String.format("ad_%s_shown", type.getValue()), "");
                } catch (Exception ex) {
                    ErrorLogger.logError(ex);
                }
            }

            @Override
            public void onAdClicked(AdNetwork.AdType type) {
                try {
                    if (type == null) return;
                    MelvoviaSDK.this.getAnalytics().logEvent(context, String.format("ad_%s_clicked", type.getValue()), "");
                } catch (Exception ex) {
                    ErrorLogger.logError(ex);
                }
            }

            @Override
            public void onScreen(Activity activity, String screenName) {
                try {
                    MelvoviaSDK.this.getAnalytics().logScreen(activity, screenName);
                } catch (Exception ex) {
                    ErrorLogger.logError(ex);
                }
            }

            @Override
            public String getRemoveAdsSkuId() {
                // Read on each call, so a value set by setRemoveAdsSkuId after setupMonetization
                // is still seen.
                return MelvoviaSDK.this.removeAdsSkuId;
            }
        };
        return this;
    }

    public MelvoviaSDK setRemoveAdsSkuId(String removeAdsSkuId) {
        this.removeAdsSkuId = removeAdsSkuId;
        return this;
    }

    @Override
    public IMelvoviaSDK logRetentionEvents(Context context) {
        analyticsHub.onAppStart(context);
        return this;
    }

    public MelvoviaSDK addSentryAnalytics(Context context, String dsn) {
        analyticsHub.addTracker(new SentryTracker(context, dsn));
        return this;
    }

    @Override
    public IMelvoviaSDK withAppsflyerAnalytics(Context context, String appsFlyerDevKey) {
        addAppsflyerAnalytics(context, appsFlyerDevKey);
        return this;
    }

    @Override
    public IMelvoviaSDK withFirebaseAnalytics(Context context) {
        addFirebaseAnalytics(context);
        return this;
    }

    @Override
    public IMelvoviaSDK withFirebaseCrashlytics() {
        addFirebaseCrashlytics();
        return this;
    }

    @Override
    public IMelvoviaSDK withFlurryAnalytics(Context context, String flurryApiKey) {
        addFlurryAnalytics(context, flurryApiKey);
        return this;
    }

    @Override
    public IMelvoviaSDK withPostbackAnalytics(Context context) {
        analyticsHub.addTracker(new PostbackTracker(context));
        return this;
    }

    @Override
    public IMelvoviaSDK withInappPurchasesRemovingAds(String[] removeAdIds) {
        setInappPurchaseSkus(removeAdIds);
        return this;
    }

    @Override
    public IMelvoviaSDK withMonetization(Context context) {
        setupMonetization(context);
        return this;
    }

    @Override
    public IMelvoviaSDK withRemoveAdsSkuId(String removeAdsSkuId) {
        setRemoveAdsSkuId(removeAdsSkuId);
        return this;
    }

    @Override
    public IMelvoviaSDK withSentryAnalytics(Context context, String dsn) {
        addSentryAnalytics(context, dsn);
        return this;
    }

    /**
     * The raw List is passed straight to the typed setter through an unchecked conversion, so its
     * elements are not checked to be strings here.
     */
    @Override
    public IMelvoviaSDK withTestDeviceList(List ids) {
        setTestDeviceList(ids);
        return this;
    }
}

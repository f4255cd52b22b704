// Stand-in for Google Play Billing's BillingClient (not served here): answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects at once (answering on the main Looper), owns nothing, knows only the SKU details a test
 * put in its catalogue, and answers a purchase flow with USER_CANCELED unless a test set another
 * answer.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static int flowResponseCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> flowPurchases;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored; Play Billing's builder requires one and throws without it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Tests only: makes these details known to querySkuDetailsAsync, under their SKU. */
    public static void putSkuDetails(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** Tests only: the answer the next purchase flows give (purchases may be null). */
    public static void setBillingFlowAnswer(int responseCode, List<Purchase> purchases) {
        flowResponseCode = responseCode;
        flowPurchases = purchases == null ? null : new ArrayList<>(purchases);
    }

    /** Tests only: empties the catalogue and makes flows answer USER_CANCELED again. */
    public static void reset() {
        catalogue.clear();
        flowResponseCode = BillingResponseCode.USER_CANCELED;
        flowPurchases = null;
    }

    /**
     * Always connects with OK on the next main-Looper turn, unlike Play Billing, which binds to
     * the Play Store and can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK with no purchases, whereas Play Billing returns the purchases the user
     * owns.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = catalogue.get(sku);
            if (details != null) {
                found.add(details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Shows no purchase screen, unlike Play Billing; the listener only gets the preset answer.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        Log.i(TAG, "Purchase flow for " + (details == null ? null : details.getSku()));
        int code = flowResponseCode;
        List<Purchase> purchases = flowPurchases == null ? null : new ArrayList<>(flowPurchases);
        post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Answers OK for any token without contacting the Play Store, unlike Play Billing.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Log.i(TAG, "Acknowledged purchase " + params.getPurchaseToken());
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}

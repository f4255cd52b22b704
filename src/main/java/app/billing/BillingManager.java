/*
 * Wraps the Play Billing Library client for one purchase flow at a time and for purchase and SKU
 * queries. connect starts the client and calls the abstract onConnected on success.
 * launchPurchaseFlow records the activity and callback that onPurchasesUpdated reports to later. A
 * purchase is accepted only if its JSON and signature pass PurchaseVerifier with the key stored by
 * connect, and a valid new purchase is acknowledged before success is reported. querySkuDetails
 * chains an async details query into a synchronous purchase query and reports both through one
 * DetailsCallback.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.core.util.AlertDialogs;
import app.core.util.ErrorLogger;

import java.util.List;

/**
 * Manager for in-app billing.
 */
public abstract class BillingManager implements PurchasesUpdatedListener {
    /**
     * Context of the latest purchase flow, passed back on success and used for error alerts.
     */
    public Context activity;
    /**
     * Set by launchPurchaseFlow; while it is null, purchase updates are only logged.
     */
    public BillingCallback listener;
    /**
     * Set by connect and read by isValidPurchase on every signature check.
     */
    public String publicKey;
    public final BillingClient billingClient;

    public BillingManager(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Pending purchases are enabled, and the listener is this object, so purchase results
        // reach onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (listener == null) {
            Log.i("Billing", "onPurchasesUpdated() called while no subscription process running...");
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The first purchase that passes signature verification is used; others in the list
            // are ignored here.
            Purchase purchase = findValidPurchase(purchases);
            if (purchase == null) {
                listener.onNoPurchase();
                return;
            }
            acknowledgePurchase(purchase, billingResultNew -> {
                if (billingResultNew.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    this.listener.onSuccess(activity, purchase);
                } else {
                    this.listener.onError(new BillingException("Failed to acknowledge purchase. Error code: " + billingResultNew.getResponseCode()));
                }
            });
            return;
        }
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                listener.onNotSupported();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                listener.onCancelled();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Already owned counts as success with no Purchase object, so receivers must
                // accept a null purchase.
                listener.onSuccess(activity, null);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                // Response codes not listed in either group produce no callback and no alert.
                AlertDialogs.showAlertText(activity, "An error occured while processing billing response.\nError code: " + billingResult.getResponseCode(), null);
                break;
        }
    }

    public void acknowledgePurchase(final Purchase purchase, AcknowledgePurchaseResponseListener callback) {
        // Acknowledgement is requested only for a purchase in the PURCHASED state that is not yet
        // acknowledged, and the callback is handed to the client only in that case.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams params = builder.build();
            billingClient.acknowledgePurchase(params, callback);
        }
    }

    public void connect(final Context context, final String key) {
        if (context == null) {
            return;
        }
        this.publicKey = key;
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConnected(context);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnects with the same context and key whenever the service disconnects.
                    connect(context, key);
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final boolean isReady() {
        // True only while a connection has been set up and is still live.
        return billingClient != null && billingClient.isReady();
    }

    public abstract void onConnected(Context context);

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, BillingCallback callback) {
        if (skuDetails == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            this.activity = activity;
            listener = callback;
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams flowParams = builder.build();
            billingClient.launchBillingFlow(activity, flowParams);
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Each failure becomes a BillingException, so a single catch reports it through onError with
     * its message. On success the first verified purchase is delivered.
     */
    public void queryPurchase(String skuType, QueryCallback callback) {
        try {
            if (!isReady()) {
                throw new BillingException("IAB not initialized.");
            }
            // Synchronous lookup of the purchases the client holds for this SKU type.
            final Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(skuType);
            if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                throw new BillingException("Failed to query inventory, negative result received.");
            }
            final List<Purchase> purchaseList = purchaseResult.getPurchasesList();
            if (purchaseList == null || purchaseList.size() < 1) {
                throw new BillingException("No purchases received.");
            }
            Purchase purchase = findValidPurchase(purchaseList);
            if (purchase == null) {
                throw new BillingException("No valid purchase found.");
            }
            if (callback != null) {
                callback.onSuccess(purchase);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    public void querySkuDetails(final String skuType, final List<String> skuList, DetailsCallback callback) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setType(skuType);
        builder.setSkusList(skuList);
        queryDetailsAsync(builder.build(),
                (billingResult, skuDetailsList) -> queryPurchase(skuType, new QueryResultHandler(this, callback, skuDetailsList)));
    }

    public final void queryDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // When the client is not ready the query is skipped and the listener is never called.
        if (isReady()) {
            billingClient.querySkuDetailsAsync(params, listener);
        }
    }

    public final Purchase findValidPurchase(List<Purchase> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                if (isValidPurchase(purchase)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public final boolean isValidPurchase(Purchase purchase) {
        try {
            // Any exception thrown during verification is logged and the purchase counts as
            // invalid.
            return PurchaseVerifier.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    public interface QueryCallback {
        void onSuccess(Purchase purchase);

        void onError(String reason);
    }

    public interface DetailsCallback {
        void onDetailsLoaded(Purchase purchase, List<SkuDetails> items);
    }

    public interface BillingCallback {
        void onCancelled();

        void onNoPurchase();

        void onNotSupported();

        void onSuccess(Context context, Purchase purchase);

        void onError(Exception e);
    }
}

/*
 * Adds product catalogue handling and listener fan-out on top of BillingManager. configure parses
 * product entries from JSON and connects. onConnected then queries SKU details and owned purchases
 * once per product type, fills the purchases and productDetails maps, and notifies listeners once
 * every type has answered. purchaseProduct starts a flow for a product whose details are already
 * loaded and routes each outcome, often after an alert, to the PurchaseEventListener methods. This
 * class implements those methods by forwarding each call to every registered listener.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.core.util.AlertDialogs;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager extends BillingManager implements PurchaseEventListener {
    /**
     * Verified purchases keyed by SKU, in insertion order; a later purchase for the same SKU
     * replaces the earlier one.
     */
    public final Map<String, Purchase> purchases = new LinkedHashMap<>();
    /**
     * Keyed by ProductConfig name, not by SKU id.
     */
    public final Map<String, ProductDetails> productDetails = new HashMap<>();
    /**
     * Weakly held set, so a listener with no other strong reference can drop out without
     * removeListener being called.
     */
    public final Set<PurchaseEventListener> listeners = Collections.newSetFromMap(new WeakHashMap<PurchaseEventListener, Boolean>());
    public List<ProductConfig> productConfigs;

    public PurchaseManager(Context context) {
        super(context);
    }

    public void purchaseProduct(final Activity activity, final String productId) {
        // The lookup runs against the name keys of productDetails, so productId must match a
        // configured product name.
        final ProductDetails details = productDetails.get(productId);
        if (details == null) {
            AlertDialogs.showAlert(activity, BillingStrings.purchase_not_ready_please_try_again_later, (dialog, which) -> {
            });
            return;
        }
        super.launchPurchaseFlow(activity, details, new BillingCallback() {
            @Override
            public void onNotSupported() {
                // The error reaches listeners only when the alert's button callback fires.
                AlertDialogs.showAlert(activity, BillingStrings.billing_not_supported, (dialog, which) -> PurchaseManager.this.onError(activity, new NotSupportedException()));
            }

            @Override
            public void onCancelled() {
                PurchaseManager.this.onCancelled(activity);
            }

            @Override
            public void onNoPurchase() {
                AlertDialogs.showAlert(activity, BillingStrings.purchase_not_valid, (dialog, which) -> PurchaseManager.this.onError(activity, new InvalidPurchaseException()));
            }

            @Override
            public void onError(Exception e) {
                AlertDialogs.showAlertText(activity,
                        String.format("%s: %s",
                                activity.getString(BillingStrings.purchase_failed_with_error),
                                e.getLocalizedMessage()),
                        (dialog, which) -> PurchaseManager.this.onError(activity, new BillingException(e)));
            }

            @Override
            public void onSuccess(Context context, Purchase purchase) {
                // Details are left out in the already-owned case, where the purchase is null.
                ProductDetails details = purchase != null ? productDetails.get(productId) : null;
                onPurchased(context, purchase, details);
            }
        });
    }

    public void addListener(PurchaseEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PurchaseEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPurchased(Context context, Purchase purchase, ProductDetails productDetails) {
        for (PurchaseEventListener listener : listeners) {
            listener.onPurchased(context, purchase, productDetails);
        }
    }

    @Override
    public void onCancelled(Activity activity) {
        for (PurchaseEventListener listener : listeners) {
            listener.onCancelled(activity);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Super runs first, so the flow callback is notified before the valid purchases are cached
        // by SKU.
        super.onPurchasesUpdated(billingResult, purchases);
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (isValidPurchase(purchase)) {
                    this.purchases.put(purchase.getSku(), purchase);
                }
            }
        }
    }

    @Override
    public void onError(Activity activity, BillingException e) {
        ErrorLogger.log(e);
        for (PurchaseEventListener listener : listeners) {
            listener.onError(activity, e);
        }
    }

    @Override
    public void onPurchasesLoaded(Collection<Purchase> items) {
        for (PurchaseEventListener listener : listeners) {
            listener.onPurchasesLoaded(items);
        }
    }

    @Override
    public void onConnected(Context context) {
        // Group product ids by type so that each type is queried once.
        final Map<String, List<String>> purchaseIds = new LinkedHashMap<>();
        final Map<String, ProductConfig> configs = new LinkedHashMap<>();
        for (ProductConfig config : productConfigs) {
            final String type = config.getType();
            List<String> ids = purchaseIds.get(type);
            if (ids == null) {
                ids = new ArrayList<>();
                purchaseIds.put(type, ids);
            }
            ids.add(config.getId());
            configs.put(config.getId(), config);
        }
        // Example: configs (inapp, a), (subs, b), (inapp, c) give inapp to [a, c] and subs to [b],
        // so typeCount is 2 and two queries run.
        final int typeCount = purchaseIds.size();
        DetailsCallback callback = new DetailsCallback() {
            // Shared by all the queries; it counts answers so that listeners are notified once the
            // last type reports.
            int count = 0;

            @Override
            public void onDetailsLoaded(Purchase purchase, List<SkuDetails> items) {
                if (purchase != null) {
                    purchases.put(purchase.getSku(), purchase);
                }
                if (items != null) {
                    for (SkuDetails detail : items) {
                        try {
                            // Details come back keyed by SKU id and are mapped through the config
                            // so they are stored under the product name.
                            ProductConfig config = configs.get(detail.getSku());
                            if (config != null) {
                                productDetails.put(config.getName(), new ProductDetails(detail));
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                // Notify once every product type has answered.
                count++;
                if (count >= typeCount) {
                    if (listeners != null) {
                        onPurchasesLoaded(getPurchasedItems());
                    }
                }
            }
        };
        for (Map.Entry<String, List<String>> entry : purchaseIds.entrySet()) {
            querySkuDetails(entry.getKey(), entry.getValue(), callback);
        }
    }

    public Map<String, ProductDetails> getProductDetailsMap() {
        return productDetails;
    }

    public Collection<Purchase> getPurchasedItems() {
        return purchases.values();
    }

    public Map<String, Purchase> getPurchasesMap() {
        return purchases;
    }

    public final void connectWithProducts(Context context, List<ProductConfig> productList, String publicKey) {
        super.connect(context, publicKey);

        // Assigned after the connection is started; onConnected reads it when setup reports
        // success.
        productConfigs = productList;
    }

    public void configure(Context context, JSONObject config) throws Exception {
        if (context == null) {
            throw new IllegalStateException("Null context.");
        }
        if (config == null) {
            throw new IllegalStateException("Null config.");
        }
        JSONObject data = config.getJSONObject("billing");
        // Expected shape: a billing object holding a purchasesKey string and a purchaseList array
        // of objects with type, name and id. Missing keys throw out of this method.
        final String purchasesKey = data.getString("purchasesKey");

        final JSONArray purchaseList = data.getJSONArray("purchaseList");
        final List<ProductConfig> productList = new ArrayList<>();
        for (int i = 0; i < purchaseList.length(); i++) {
            try {
                ProductConfig config1 = new ProductConfig(purchaseList.getJSONObject(i));
                productList.add(config1);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // No connection is made when no entry parsed.
        if (productList.size() > 0) {
            connectWithProducts(context, productList, purchasesKey);
        }
    }
}

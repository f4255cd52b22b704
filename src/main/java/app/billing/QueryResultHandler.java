/*
 * Adapts a purchase query result to a DetailsCallback, pairing the found purchase, or null after
 * an error, with the SKU details list given at construction. Both onSuccess and onError end in
 * notifyResult, so the details callback fires once per query either way.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class QueryResultHandler implements BillingManager.QueryCallback {
    public final BillingManager.DetailsCallback callback;
    public final List skus;
    /**
     * Stays null unless onSuccess ran.
     */
    public Purchase purchase;

    public QueryResultHandler(BillingManager manager, BillingManager.DetailsCallback callback, List skus) {
        this.callback = callback;
        this.skus = skus;
    }

    @Override
    public void onSuccess(Purchase purchase) {
        this.purchase = purchase;
        notifyResult();
    }

    @Override
    public void onError(String reason) {
        Log.i("Billing", reason);
        notifyResult();
    }

    public final void notifyResult() {
        callback.onDetailsLoaded(purchase, skus);
    }
}

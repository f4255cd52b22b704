package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.Collection;

public interface PurchaseEventListener {
    /**
     * Called when a purchase has completed.
     *
     * @param context of calling.
     * @param purchase for the event.
     * @param details of the product, may be null.
     */
    void onPurchased(Context context, Purchase purchase, ProductDetails details);

    /**
     * Called when the purchase flow is cancelled.
     *
     * @param activity the current activity.
     */
    void onCancelled(Activity activity);

    /**
     * Called when some error related to purchase occurs.
     *
     * @param exception the cause of the error.
     */
    void onError(Activity activity, BillingException exception);

    /**
     * Called once each product type's query has answered, with the live collection of stored
     * purchases.
     */
    void onPurchasesLoaded(Collection<Purchase> purchases);
}

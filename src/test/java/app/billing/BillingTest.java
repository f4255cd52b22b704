/*
 * Robolectric tests of in-app billing. They cover product details loading, how each billing answer
 * becomes listener calls and alerts, signature verification, ads hidden by a remove-ads purchase,
 * and the remove-ads dialog. A listener records each purchase callback as a string, and
 * BillingClient receives its product details and billing flow answers before each purchase.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.monetization.k;
import app.ui.dialog.RemoveAdsDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import me.ezycurrency.converter.R;

import net.melvovia.sdk.MelvoviaSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppTestBase;

public class BillingTest extends AppTestBase {
    public final List<String> events = new ArrayList<>();
    /**
     * Errors are recorded by exception class name, cancels and purchases by fixed words, and loads
     * by their purchase count.
     */
    public final PurchaseEventListener listener = new PurchaseEventListener() {
        public void onPurchased(Context context, Purchase purchase, ProductDetails details) {
            events.add("purchased");
        }

        public void onCancelled(Activity activity) {
            events.add("cancelled");
        }

        public void onError(Activity activity, BillingException exception) {
            events.add(exception.getClass().getSimpleName());
        }

        public void onPurchasesLoaded(Collection<Purchase> purchases) {
            events.add("updated " + purchases.size());
        }
    };
    public Activity activity;
    public k binder;

    public static PurchaseManager manager() {
        return MelvoviaSDK.get().monetizationManager.getPurchaseManager();
    }

    /**
     * Builds a purchased item for the given SKU with a fixed signature, which the tests expect
     * verification to reject.
     */
    public static Purchase purchase(String sku) throws Exception {
        return new Purchase("{productId:" + sku + ",purchaseToken:t,purchaseState:0}", "c2ln");
    }

    /**
     * Product details must be stored before the binder initializes, and idle lets startup finish
     * before the assertions.
     */
    public void start(boolean withProduct) throws Exception {
        if (withProduct) {
            // The price is the formatted string shown to users; micros and the currency code are
            // given alongside it.
            BillingClient.putSkuDetails(new SkuDetails("{productId:remove_ads,price:'1,99 €',price_amount_micros:1990000,price_currency_code:EUR}"));
        }
        manager().addListener(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binder = new k();
        binder.initialize(activity);
        idle();
    }

    public String price() {
        return MelvoviaSDK.get().monetizationManager.getAdsProvider().getRemoveAdsPrice(activity);
    }

    /** Buys remove_ads with the given billing answer; returns the alert's message after clicking OK. */
    public String buy(int code, List<Purchase> purchases) {
        // The next billing flow returns this code and purchase list.
        BillingClient.setBillingFlowAnswer(code, purchases);
        binder.purchase(activity, "remove_ads");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No visible alert means this answer produces none, as with a user cancel.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = shadowOf(dialog).getMessage().toString();
        // Clicking OK runs the alert's listener, and idle lets any follow-up work finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void startReadsProductDetailsAndTellsListeners() throws Exception {
        start(true);

        // Startup loads no purchases, so the listeners get one update with 0.
        assertEquals(List.of("updated 0"), events);
        assertEquals("1,99 €", price());
    }

    @Test
    public void purchaseWithoutProductDetailsIsNotReady() throws Exception {
        start(false);

        // Without details the price is null, and a purchase shows the not-ready alert.
        assertNull(price());
        assertEquals(activity.getString(R.string.purchase_not_ready_please_try_again_later), buy(BillingResponseCode.OK, null));
    }

    @Test
    public void eachBillingAnswerReachesTheListenersThroughAlerts() throws Exception {
        start(true);
        events.clear();

        // A cancel shows no alert and only tells the listeners.
        assertNull(buy(BillingResponseCode.USER_CANCELED, null));
        assertEquals(List.of("cancelled"), events);
        // The fixed signature fails verification, so an OK answer still reports an invalid
        // purchase.
        assertEquals(activity.getString(R.string.purchase_not_valid), buy(BillingResponseCode.OK, List.of(purchase("remove_ads"))));
        assertEquals(activity.getString(R.string.billing_not_supported), buy(BillingResponseCode.BILLING_UNAVAILABLE, null));
        // A generic error shows an error text ending with its code, 6 for ERROR, and adds no
        // listener event.
        assertTrue(buy(BillingResponseCode.ERROR, null).endsWith("Error code: 6"));
        assertEquals(List.of("cancelled", "InvalidPurchaseException", "NotSupportedException"), events);
        // None of these answers counts as a remove-ads purchase.
        assertFalse(binder.noAds());
    }

    @Test
    public void verifierRefusesAnEmptyKeyAndAWrongSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);
        // A random 256-byte value has the length of a 2048-bit key's signature; with a zero first
        // byte it is also below the modulus.
        byte[] bytes = new byte[256];
        new Random().nextBytes(bytes);
        bytes[0] = 0;
        String signature = Base64.encodeToString(bytes, Base64.DEFAULT);

        assertFalse(PurchaseVerifier.verifyPurchase(key, "{}", signature));
        // An empty key is refused before anything is decoded.
        assertFalse(PurchaseVerifier.verifyPurchase("", "{}", signature));
    }

    @Test
    public void removeAdsPurchaseHidesAdViewsAndStopsAdCalls() throws Exception {
        start(false);
        View ad = new View(activity);
        binder.registerAdView(ad);
        // A purchase of another SKU does not remove ads.
        manager().purchases.put("other", purchase("other"));

        assertFalse(binder.noAds());
        assertEquals(View.VISIBLE, ad.getVisibility());

        // Putting remove_ads into the map directly bypasses the billing flow and verification.
        manager().purchases.put("remove_ads", purchase("remove_ads"));
        assertTrue(MelvoviaSDK.get().getPurchaseStateHandler().hasRemoveAdsPurchase());
        // Registered ad views are hidden only once the listeners are told about the loaded
        // purchases.
        manager().onPurchasesLoaded(manager().getPurchasedItems());
        assertEquals(View.GONE, ad.getVisibility());

        binder.showInterstitial(activity);
        binder.removeAds(activity);
        idle();
        // The interstitial never showed, so the last show time stays -1, and removeAds shows no
        // dialog once the purchase exists.
        assertEquals(-1, MelvoviaSDK.get().monetizationManager.getAdsProvider().lastInterstitialTime);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    public AlertDialog showDialog(String price) {
        RemoveAdsDialog.showRemoveAdsDialog(activity, new RemoveAdsDialog.RemoveAdsCallback() {
            public String getPrice() {
                return price;
            }

            public void onPurchaseClicked() {
                events.add("buy");
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void removeAdsDialogShowsThePriceAndPurchasesOrCancels() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A null price falls back to the plain remove-ads title.
        AlertDialog dialog = showDialog(null);
        assertEquals(activity.getString(R.string.remove_ads), title(dialog));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = showDialog("1,99 €");
        assertEquals("Remove ads for 1,99 €", title(dialog));
        // Showing the dialog does not purchase; only the purchase button does, and it also closes
        // the dialog.
        assertTrue(events.isEmpty());
        dialog.findViewById(R.id.btn_purchase).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("buy"), events);
    }
}

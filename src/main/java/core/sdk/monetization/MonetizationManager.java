/*
 * Holds an app's monetization setup: the JSON config read from the monetization.json asset, a
 * purchase manager configured from it, and an ads provider built on the first initialize call. The
 * ads provider is an anonymous subclass. It routes remove-ads purchases and prices to the purchase
 * manager, and routes dialog and ad-closed callbacks to the abstract hooks that a subclass
 * supplies. Configuration failures are logged rather than thrown, so both construction and
 * initialize complete even when the config is broken.
 */
package core.sdk.monetization;

import android.app.Activity;
import android.content.Context;

import app.ads.mediation.AdsProvider;
import app.ads.mediation.network.AdNetwork;
import app.billing.ProductDetails;
import app.billing.PurchaseManager;
import app.core.util.ErrorLogger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Reads the app's monetization config, keeps the purchase manager configured with it and, once an
 * activity initializes it, one ads provider.
 */
public abstract class MonetizationManager {
    public final List<String> testDeviceIds;
    /**
     * Null when the asset is missing or is not valid JSON; both configure calls then receive null.
     */
    public final JSONObject config;
    public final PurchaseManager purchaseManager;
    public AdsProvider adsProvider;

    public MonetizationManager(Context context, List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
        config = readConfig(context);
        purchaseManager = new PurchaseManager(context);
        try {
            purchaseManager.configure(context, config);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open("monetization.json")) {
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Only the first call builds the provider; later calls return at once, so every activity
     * shares one provider and the config is applied once. Setting adsProvider back to null makes
     * the next call build a new one.
     */
    public void initialize(Activity activity) {
        if (adsProvider != null) {
            return;
        }
        adsProvider = new AdsProvider(testDeviceIds) {
            @Override
            public void onRemoveAdsPurchase(Activity context) {
                purchaseManager.purchaseProduct(context, getRemoveAdsSkuId());
            }

            @Override
            public String getRemoveAdsPrice(Activity context) {
                // Looks up the SKU given by getRemoveAdsSkuId in the purchase manager's product
                // details; before the details are loaded, the price is null.
                ProductDetails details = purchaseManager.getProductDetailsMap().get(getRemoveAdsSkuId());
                return details != null ? details.getPrice() : null;
            }

            @Override
            public void showDialog(Activity context, String dialogName) {
                // Dialogs are reported as screens, under their dialog name.
                onScreen(context, dialogName);
            }

            @Override
            public void onAdClosed(AdNetwork.AdType type) {
                // onAdShown is reported from here at the moment an ad closes.
                onAdShown(type);
            }

            // Loaded ads are not reported.
            @Override
            public void onAdLoaded(AdNetwork.AdType type) {
            }
        };
        try {
            adsProvider.configure(activity, config);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public AdsProvider getAdsProvider() {
        return adsProvider;
    }

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    public void onResume(Activity activity) {
        // Each resumed activity is reported as a screen named by its simple class name, such as
        // MainActivity.
        onScreen(activity, activity.getClass().getSimpleName());
    }

    public abstract void onAdShown(AdNetwork.AdType type);

    public abstract void onAdClicked(AdNetwork.AdType type);

    public abstract void onScreen(Activity activity, String screenName);

    public abstract String getRemoveAdsSkuId();
}

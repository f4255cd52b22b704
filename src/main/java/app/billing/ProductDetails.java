/*
 * Copies a SkuDetails by re-parsing its original JSON, and throws JSONException if that parse
 * fails.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

public class ProductDetails extends SkuDetails {
    public ProductDetails(SkuDetails skuDetails) throws JSONException {
        super(skuDetails.getOriginalJson());
    }
}

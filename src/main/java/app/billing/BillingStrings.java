/*
 * Re-exports four billing message string resource ids from the app's generated R class as
 * constants, so billing code can refer to them from its own package.
 */
package app.billing;

import me.ezycurrency.converter.R;

public final class BillingStrings {
    public static final int billing_not_supported = R.string.billing_not_supported;
    public static final int purchase_failed_with_error = R.string.purchase_failed_with_error;
    public static final int purchase_not_ready_please_try_again_later = R.string.purchase_not_ready_please_try_again_later;
    public static final int purchase_not_valid = R.string.purchase_not_valid;
}

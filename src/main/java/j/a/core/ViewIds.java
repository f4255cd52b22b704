/*
 * Exposes the view ids of the remove-ads dialog's title and its purchase and cancel buttons.
 */
package j.a.core;

import me.ezycurrency.converter.R;

public final class ViewIds {
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_purchase = R.id.btn_purchase;
    public static final int dialog_title = R.id.dialog_title;
}

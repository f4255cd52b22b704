/*
 * Exposes the remove-ads dialog layout resource id under this package.
 */
package j.a.core;

import me.ezycurrency.converter.R;

public final class LayoutIds {
    public static final int dialog_remove_ads = R.layout.dialog_remove_ads;
}

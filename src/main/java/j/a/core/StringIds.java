/*
 * Exposes the remove-ads dialog title and label string ids from the app's R class.
 */
package j.a.core;

import me.ezycurrency.converter.R;

public final class StringIds {
    public static final int dialog_title_remove_ads = R.string.dialog_title_remove_ads;
    public static final int remove_ads = R.string.remove_ads;
}

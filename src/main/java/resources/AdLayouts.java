/*
 * Exposes the native ad view layout id from the app's R class under this package.
 */
package resources;

import me.ezycurrency.converter.R;

public final class AdLayouts {
    public static final int fan_native_ad_view = R.layout.fan_native_ad_view;
}

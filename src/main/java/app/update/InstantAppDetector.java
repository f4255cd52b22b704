/*
 * Reports whether the app runs as an instant app by asking the context's package manager.
 */
package app.update;

import android.content.Context;

public final class InstantAppDetector {
    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}

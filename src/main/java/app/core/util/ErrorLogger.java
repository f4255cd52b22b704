package app.core.util;

import android.util.Log;

/**
 * Writes caught errors and warnings to the Android log; never throws.
 */
public final class ErrorLogger {
    public static void log(Throwable e) {
        Log.e("ErrorLogger", String.valueOf(e), e);
    }

    public static void logError(Throwable e) {
        log(e);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}

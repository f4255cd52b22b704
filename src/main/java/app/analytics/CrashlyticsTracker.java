/*
 * Forwards exceptions to Firebase Crashlytics and leaves events and purchases with empty bodies.
 * Availability is checked by asking the default FirebaseApp for a FirebaseCrashlytics component.
 * The constructor does this once to log a warning, and logException does it again before each
 * recordException.
 */
package app.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.util.ErrorLogger;

public class CrashlyticsTracker extends AnalyticsTracker {

    public CrashlyticsTracker() {
        if (!isCrashlyticsAvailable()) {
            ErrorLogger.logWarning("FirebaseCrashlyticsExtension", "No Firebase Crashlytics implementation found.");
        }
    }

    @Override
    public void logEvent(Context context, String event, String value) {

    }

    @Override
    public void logException(Context context, Throwable e) {
        try {
            // Checked before FirebaseCrashlytics is touched, so a missing implementation just skips
            // the exception.
            if (!isCrashlyticsAvailable()) {
                return;
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e2) {
            logError(e2);
        }
    }

    @Override
    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
    }

    public final boolean isCrashlyticsAvailable() {
        try {
            // FirebaseApp.getInstance throws when no default app exists. That case is printed and
            // reported as unavailable, the same as a null component.
            return FirebaseApp.getInstance().get(FirebaseCrashlytics.class) != null;
        } catch (Exception e) {
            logError(e);
        }

        return false;
    }
}

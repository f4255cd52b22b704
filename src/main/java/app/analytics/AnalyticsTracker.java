package app.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Base for all trackers. logScreen defaults to a "screen_view" event labelled with the screen
 * name.
 */
public abstract class AnalyticsTracker {

    // Logs a named event with a label value
    public abstract void logEvent(Context context, String event, String itemId);

    public abstract void logException(Context context, Throwable e);

    // Logs a purchase event
    public abstract void logPurchase(Context context, float value, String currency, String contentType, String contentId);

    // Logs a screen/activity view
    public void logScreen(Activity activity, String screenName) {
        // Exceptions stay here so a tracker never breaks the caller.
        try {
            logEvent(activity, "screen_view", screenName);
        } catch (Exception e) {
            logError(e);
        }
    }

    public void logError(Throwable e) {
        e.printStackTrace();
    }
}

/*
 * Sends events, exceptions and purchases to Flurry through FlurryAgent's static methods, after the
 * constructor builds the agent with the app key and logging enabled. Every method catches and
 * prints its own exceptions, so a failure never reaches the caller.
 */
package app.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.LinkedHashMap;

public class EventTracker extends AnalyticsTracker {

    public EventTracker(Context context, String appKey) {
        try {
            FlurryAgent.Builder config = new FlurryAgent.Builder();
            config.withLogEnabled(true);
            config.build(context, appKey);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void logEvent(Context context, String event, String itemId) {
        try {
            // The value goes under the "label" key, the same key AppsFlyerTracker uses.
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("label", itemId);
            FlurryAgent.logEvent(event, values);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void logException(Context context, Throwable e) {
        try {
            // Both text arguments are the fixed word "exception", so only the throwable tells one
            // error from another.
            FlurryAgent.onError("exception", "exception", e);
        } catch (Exception e2) {
            logError(e2);
        }
    }

    @Override
    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
        try {
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            // The parameter map is always empty here; apart from the method's arguments, only the
            // fixed 1 and empty string reach Flurry.
            FlurryAgent.logPayment(contentType, contentId, 1, value, currency, "", values);
        } catch (Exception e) {
            logError(e);
        }
    }
}

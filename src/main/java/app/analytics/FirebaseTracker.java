/*
 * Sends events, purchases and screen views to Firebase Analytics through a FirebaseAnalytics
 * instance obtained once in the constructor. If the context is null or getInstance fails, the
 * field stays null. Every logging method then returns without doing anything. logException has an
 * empty body.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends AnalyticsTracker {

    /**
     * Null when the constructor had no context or getInstance threw; each method checks it first.
     */
    public FirebaseAnalytics firebase;

    public FirebaseTracker(Context context) {
        if (context != null) {
            try {
                this.firebase = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public void logEvent(Context context, String event, String itemId) {
        try {
            if (this.firebase == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // The value is stored under "value" here, while AppsFlyerTracker and EventTracker use
            // "label".
            bundle.putString("value", itemId);
            this.firebase.logEvent(event, bundle);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void logException(Context context, Throwable e) {

    }

    @Override
    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
        try {
            if (this.firebase == null) {
                return;
            }

            // The context is not used to build the bundle, but a null context still skips the
            // purchase.
            if (context == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // The float is sent as text, e.g. 4.99f becomes "4.99", rather than as a numeric
            // parameter.
            bundle.putString("value", String.valueOf(value));
            bundle.putString("currency", currency);
            bundle.putString("item_name", contentType);
            bundle.putString("item_id", contentId);

            this.firebase.logEvent("purchase", bundle);

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Replaces the base version, which would send only the name under "value". This one sends
     * Firebase's screen-view event with the screen name and the activity's class name relative to
     * its package.
     */
    @Override
    public void logScreen(Activity activity, String screenName) {
        try {
            if (this.firebase == null) {
                return;
            }

            if (activity == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            this.firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            logError(e);
        }
    }
}

/*
 * Sends only exceptions to Sentry, after the constructor initializes the Sentry SDK with the given
 * DSN. Events and purchases are accepted and do nothing.
 */
package core.sdk.analytics;

import android.content.Context;

import app.analytics.AnalyticsTracker;

import io.sentry.Sentry;

/**
 * Sends exceptions to Sentry; events and purchases are dropped.
 */
public class SentryTracker extends AnalyticsTracker {

    public SentryTracker(Context context, String dsn) {
        // A failed initialization is logged and the tracker is still created.
        try {
            Sentry.init(options -> options.setDsn(dsn));
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void logEvent(Context context, String event, String itemId) {
    }

    @Override
    public void logException(Context context, Throwable e) {
        Sentry.captureException(e);
    }

    @Override
    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
    }
}

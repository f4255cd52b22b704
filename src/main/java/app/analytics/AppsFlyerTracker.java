/*
 * Sends events and purchases to the AppsFlyer SDK and, for instant-app launches, hands the install
 * referrer to AppsFlyer by hand. The constructor initialises and starts the SDK with this object
 * as its conversion listener, then runs trackInstantAppReferrer. Exceptions are printed rather
 * than thrown. logException and the four conversion callbacks have empty bodies.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;

import app.update.InstantAppDetector;
import app.update.ReferrerTracker;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppsFlyerTracker extends AnalyticsTracker implements AppsFlyerConversionListener {

    public AppsFlyerTracker(Context context, String key) {
        try {
            AppsFlyerLib instance = AppsFlyerLib.getInstance();
            // init is called before start on the shared AppsFlyerLib singleton, registering the
            // key and this listener.
            instance.init(key, this, context);
            instance.start(context);

            trackInstantAppReferrer(context);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void logEvent(Context context, String event, String itemId) {
        try {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            // The value argument travels under the "label" key.
            values.put("label", itemId);
            AppsFlyerLib.getInstance().logEvent(context, event, values);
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
            Map<String, Object> values = new HashMap<String, Object>();
            // The revenue goes in as a boxed Float, and the other three fields as strings.
            values.put("af_revenue", value);
            values.put("af_content_type", contentType);
            values.put("af_content_id", contentId);
            values.put("af_currency", currency);
            AppsFlyerLib.getInstance().logEvent(context, "af_purchase", values);
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void trackInstantAppReferrer(Context context) {
        try {

            // Installed apps return here; only instant apps have their referrer resolved through
            // ReferrerTracker.
            if (!InstantAppDetector.isInstantApp(context)) {
                return;
            }

            Log.i("AppsflyerAnalyticsExtension", "Fixing appsflyer referrer tracking for instant app...");

            // The callback builds an Intent carrying a "referrer" extra and passes it straight to
            // SingleInstallBroadcastReceiver.onReceive, as if the install broadcast had arrived. A
            // null or empty referrer is skipped, and the callback's own try keeps its errors
            // inside.
            ReferrerTracker.resolveReferrer(context, (c, referrer, referrerDetails) -> {
                try {
                    Log.i("AppsflyerAnalyticsExtension", "Retrieved instant app referrer: " + referrer);

                    if (!StringUtils.isEmpty(referrer)) {
                        Intent i = new Intent();
                        i.putExtra("referrer", referrer);
                        new SingleInstallBroadcastReceiver().onReceive(c, i);

                        Log.i("AppsflyerAnalyticsExtension", "Broadcasted instant app referrer to appsflyer: " + referrer);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            });

        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {

    }

    @Override
    public void onAttributionFailure(String s) {

    }

    @Override
    public void onConversionDataFail(String s) {

    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {

    }
}

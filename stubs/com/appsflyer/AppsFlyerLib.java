// Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution service, not loadable here): writes events to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        // The listener is dropped, so conversion callbacks never arrive as they would from
        // AppsFlyer.
        devKey = key;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "Started for " + context.getPackageName() + " with key " + devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "Event " + eventName + " " + eventValues);
    }
}

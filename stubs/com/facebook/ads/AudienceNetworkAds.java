// Stand-in for Facebook Audience Network's AudienceNetworkAds (ad service, not served here): initialization only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "Initialized for " + context.getPackageName());
    }
}

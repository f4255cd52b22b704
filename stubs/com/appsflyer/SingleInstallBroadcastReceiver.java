// Stand-in for the AppsFlyer SDK's SingleInstallBroadcastReceiver (attribution service, not loadable here): logs the referrer.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppsFlyer", "Install referrer: " + intent.getStringExtra("referrer"));
    }
}

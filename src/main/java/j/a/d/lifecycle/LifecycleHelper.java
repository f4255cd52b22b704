/*
 * Runs per-activity hooks. On create it resumes an app update that is in progress; on resume it
 * notifies the SDK's purchase state handler and then checks for an update. Both update steps need
 * the application to be a MonetizedApplication and are skipped otherwise.
 */
package j.a.d.lifecycle;

import android.app.Activity;

import app.monetization.activity.MonetizedApplication;
import app.update.AppUpdater;

import net.melvovia.sdk.MelvoviaSDK;

/**
 * Activity hooks of the SDK: in-app updates and the purchase state handler.
 */
public class LifecycleHelper {

    public void onActivityCreated(Activity activity) {
        AppUpdater updater = getAppUpdater(activity);
        if (updater != null) {
            updater.resumeUpdate(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        // The purchase state handler is notified for any application type, before the update
        // check.
        MelvoviaSDK.get().getPurchaseStateHandler().onActivityResumed(activity);
        AppUpdater updater = getAppUpdater(activity);
        if (updater != null) {
            updater.checkForUpdate(activity);
        }
    }

    public static AppUpdater getAppUpdater(Activity activity) {
        // Any other application type has no updater, so null is returned and both callers skip
        // their update step.
        if (activity.getApplication() instanceof MonetizedApplication) {
            return ((MonetizedApplication) activity.getApplication()).getAppUpdater();
        }
        return null;
    }
}

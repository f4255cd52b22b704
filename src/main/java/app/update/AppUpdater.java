/*
 * Wraps the Play Core update manager: it queries update availability asynchronously and, when the
 * status matches, starts an immediate update flow from the given activity.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.core.util.ErrorLogger;

public class AppUpdater {

    public AppUpdateManager appUpdateManager;

    /**
     * A null application leaves appUpdateManager null; startUpdateFlow and resumeUpdate return
     * early in that case.
     */
    public AppUpdater(Application application) {
        if (application == null) {
            return;
        }

        appUpdateManager = AppUpdateManagerFactory.create(application);
    }
    public void checkForUpdate(Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // Starts the flow only when the reported availability is
            // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS; other states do nothing.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(activity, appUpdateInfo);
            }

        });
    }

    public final void startUpdateFlow(Activity activity, AppUpdateInfo info) {
        if (activity == null || appUpdateManager == null) {
            return;
        }

        try {
            // IMMEDIATE update type with request code 887, under which the flow's result is
            // reported back to the activity.
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 887);
        } catch (IntentSender.SendIntentException e) {
            ErrorLogger.log(e);
        }
    }

    public void resumeUpdate(Activity activity) {
        if (appUpdateManager == null) {
            return;
        }

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // Here only UPDATE_AVAILABLE starts the flow, unlike in checkForUpdate.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                startUpdateFlow(activity, appUpdateInfo);
            }

        });
    }
}

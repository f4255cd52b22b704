package app.update;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;

import e.f.a.g.a.a.a;
import e.f.a.g.a.a.b;
import e.f.a.g.a.a.c_2;

import app.core.util.ErrorLogger;

/**
 * A null application leaves appUpdateManager null.
 */
public class AppUpdater {

    public b appUpdateManager;

    public AppUpdater(Application application) {
        if (application == null) {
            return;
        }

        appUpdateManager = c_2.a(application);
    }
    public void checkForUpdate(Activity activity) {
        appUpdateManager.a().c(appUpdateInfo -> {

            // 3: developer triggered update already in progress
            if (appUpdateInfo.q() == 3) {
                startUpdateFlow(activity, appUpdateInfo);
            }

        });
    }

    public final void startUpdateFlow(Activity activity, a info) {
        // Skips quietly when the activity or manager is missing; a failed launch intent is only
        // logged.
        if (activity == null || appUpdateManager == null) {
            return;
        }

        try {
            // 1: immediate update
            appUpdateManager.b(info, 1, activity, 887);
        } catch (IntentSender.SendIntentException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Starts the immediate flow when an update is available; checkForUpdate only restarts one
     * already in progress.
     */
    public void resumeUpdate(Activity activity) {
        if (appUpdateManager == null) {
            return;
        }

        appUpdateManager.a().c(appUpdateInfo -> {

            // 2: update available
            if (appUpdateInfo.q() == 2) {
                startUpdateFlow(activity, appUpdateInfo);
            }

        });
    }
}

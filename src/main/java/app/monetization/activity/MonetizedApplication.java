/*
 * Multidex-enabled application that creates one AppUpdater in onCreate and exposes it; the field
 * stays null until onCreate runs.
 */
package app.monetization.activity;

import androidx.multidex.MultiDexApplication;

import app.update.AppUpdater;

public class MonetizedApplication extends MultiDexApplication {

    public AppUpdater appUpdater;

    @Override
    public void onCreate() {
        super.onCreate();

        appUpdater = new AppUpdater(this);
    }

    public AppUpdater getAppUpdater() {
        return appUpdater;
    }
}

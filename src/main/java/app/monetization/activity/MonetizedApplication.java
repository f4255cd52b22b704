package app.monetization.activity;

import app.update.AppUpdater;

public class MonetizedApplication extends d.r.a {

    public AppUpdater appUpdater;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per process; activities reach it through getAppUpdater().
        appUpdater = new AppUpdater(this);
    }

    public AppUpdater getAppUpdater() {
        return appUpdater;
    }
}

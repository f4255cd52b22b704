/*
 * Checks that MainActivity starts Play's immediate in-app update flow (type 1,
 * AppUpdateType.IMMEDIATE) at create when an update is available, and again at resume while an
 * update is in progress. It uses Play Core's FakeAppUpdateManager, placed into the application's
 * AppUpdater. The fake's subclass records each flow type it is asked to start, then passes the
 * call on.
 */
package app.update;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.currency.CurrencyRepository;
import app.monetization.activity.MonetizedApplication;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.ArrayList;
import java.util.List;

import me.currency.converter.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestBase;

public class AppUpdaterTest extends AppTestBase {

    @Test
    public void mainActivityStartsImmediateUpdateOnCreateWhenAvailableAndOnResumeWhenInProgress() throws Exception {
        CurrencyRepository.getInstance().ratesUrl = startServer(null);
        List<Integer> startedFlowTypes = new ArrayList<>();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
                startedFlowTypes.add(type);
                return super.startUpdateFlowForResult(info, type, activity, requestCode);
            }
        };
        ((MonetizedApplication) RuntimeEnvironment.getApplication()).getAppUpdater().appUpdateManager = updates;
        // The argument is the available version code.
        updates.setUpdateAvailable(2);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        idle();
        assertEquals(List.of(1), startedFlowTypes);
        activity.start().resume();
        idle();
        // Resuming the same activity while the update is only available starts no second flow.
        assertEquals(List.of(1), startedFlowTypes);

        updates.userAcceptsUpdate();
        updates.downloadStarts();
        Robolectric.buildActivity(MainActivity.class).create();
        idle();
        // Once the user accepts and the download has started, a new activity's create starts
        // nothing.
        assertEquals(List.of(1), startedFlowTypes);
        activity.pause().resume();
        idle();
        // Resuming the first activity now starts the immediate flow a second time.
        assertEquals(List.of(1, 1), startedFlowTypes);

        updates.setUpdateNotAvailable();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // With no update, a full setup of a new activity starts no flow.
        assertEquals(List.of(1, 1), startedFlowTypes);
    }
}

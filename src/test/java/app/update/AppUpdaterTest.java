package app.update;

import static org.junit.Assert.assertEquals;

import app.currency.CurrencyRepository;

import e.f.a.g.a.a.b;

import java.util.List;

import me.currency.converter.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestBase;

public class AppUpdaterTest extends AppTestBase {

    @Test
    public void mainActivityStartsImmediateUpdateOnCreateWhenAvailableAndOnResumeWhenInProgress() throws Exception {
        CurrencyRepository.getInstance().ratesUrl = startServer(null);
        b.setUpdateAvailability(2);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        idle();
        assertEquals(List.of(1), b.getStartedFlowTypes());
        activity.start().resume();
        idle();
        assertEquals(List.of(1), b.getStartedFlowTypes());

        b.setUpdateAvailability(3);
        Robolectric.buildActivity(MainActivity.class).create();
        idle();
        assertEquals(List.of(1), b.getStartedFlowTypes());
        activity.pause().resume();
        idle();
        assertEquals(List.of(1, 1), b.getStartedFlowTypes());

        b.setUpdateAvailability(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(List.of(1, 1), b.getStartedFlowTypes());
    }
}

// Stand-in for Play Core's AppUpdateManager (not served here; short name b): answers "no update available" unless a test says otherwise.
package e.f.a.g.a.a;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {
    private static final int UPDATE_NOT_AVAILABLE = 1;

    private static int availability = UPDATE_NOT_AVAILABLE;
    private static final List<Integer> startedFlowTypes = new ArrayList<>();

    b() {
    }

    /** Tests only: the availability the next update checks answer. */
    public static void setUpdateAvailability(int value) {
        availability = value;
    }

    /** Tests only: the update types of the flows started so far, in order. */
    public static List<Integer> getStartedFlowTypes() {
        return Collections.unmodifiableList(new ArrayList<>(startedFlowTypes));
    }

    /** Tests only: no update available, no flows started. */
    public static void reset() {
        availability = UPDATE_NOT_AVAILABLE;
        startedFlowTypes.clear();
    }

    /** Asks for the update info. */
    public UpdateInfoTask a() {
        return new UpdateInfoTask(new a(availability));
    }

    /** Starts the update flow of the given type (1 immediate, 0 flexible). */
    public void b(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        startedFlowTypes.add(updateType);
        Log.i("AppUpdateManager", "Update flow " + updateType + " started, request code " + requestCode);
    }
}

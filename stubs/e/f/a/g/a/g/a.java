// Stand-in for Play Core's ReviewManager (not served here; short name a): the request always succeeds; launching a flow is only recorded.
package e.f.a.g.a.g;

import android.app.Activity;
import android.util.Log;

public class a {
    private static int launchedFlows;

    a() {
    }

    /** Tests only: how many review flows were launched. */
    public static int getLaunchedFlowCount() {
        return launchedFlows;
    }

    /** Tests only. */
    public static void reset() {
        launchedFlows = 0;
    }

    /** Requests a review flow. */
    public ReviewTask a() {
        return new ReviewTask(new ReviewInfo());
    }

    /** Launches the review flow. */
    public void b(Activity activity, ReviewInfo info) {
        launchedFlows++;
        Log.i("ReviewManager", "Review flow launched from " + activity.getClass().getSimpleName());
    }
}

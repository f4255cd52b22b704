package app.update;

import android.app.Activity;

import e.f.a.g.a.g.a;
import e.f.a.g.a.g.b;

public class ReviewLauncher {

    /**
     * A null activity is ignored; manager.b runs only when task.h() is true.
     */
    public void requestReview(Activity activity) {
        if (activity == null) {
            return;
        }

        a manager = b.a(activity);

        manager.a().a(task -> {
            if (task.h()) {
                manager.b(activity, task.f());
            }
        });
    }
}

/*
 * Asks the Play review manager for review info asynchronously and, once that request completes,
 * launches the in-app review flow on the same activity.
 */
package app.update;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewLauncher {

    /**
     * A null activity is ignored; launchReviewFlow runs only when task.isSuccessful() is true.
     */
    public void requestReview(Activity activity) {
        if (activity == null) {
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(activity);

        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}

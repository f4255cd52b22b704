// Stand-in for Play Core's Task<ReviewInfo> (not served here): a successful request, told to its listener on the main Looper.
package e.f.a.g.a.g;

import android.os.Handler;
import android.os.Looper;

public class ReviewTask {
    private final ReviewInfo result;

    ReviewTask(ReviewInfo result) {
        this.result = result;
    }

    /** Adds a completion listener. */
    public ReviewTask a(OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** Whether the request succeeded. */
    public boolean h() {
        return result != null;
    }

    /** The result. */
    public ReviewInfo f() {
        return result;
    }

    public interface OnCompleteListener {
        void onComplete(ReviewTask task);
    }
}

// Stand-in for Play Core's Task<AppUpdateInfo> (not served here): hands its info to a success listener on the main Looper.
package e.f.a.g.a.a;

import android.os.Handler;
import android.os.Looper;

public class UpdateInfoTask {
    private final a info;

    UpdateInfoTask(a info) {
        this.info = info;
    }

    /** Adds a success listener. */
    public UpdateInfoTask c(OnInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInfo(info));
        return this;
    }

    public interface OnInfoListener {
        void onInfo(a info);
    }
}

// Stand-in for Firebase Crashlytics (service, not served here; short name c_2): writes recorded exceptions to the log.
package e.f.c.l;

import android.util.Log;

public final class c_2 {
    private static final c_2 instance = new c_2();

    private c_2() {
    }

    /** The Crashlytics instance. */
    public static c_2 a() {
        return instance;
    }

    /** Records a non-fatal exception. */
    public void c(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}

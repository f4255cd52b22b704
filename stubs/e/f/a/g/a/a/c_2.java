// Stand-in for Play Core's AppUpdateManagerFactory (not served here; short name c_2): makes the manager.
package e.f.a.g.a.a;

import android.content.Context;

public final class c_2 {
    private c_2() {
    }

    public static b a(Context context) {
        return new b();
    }
}

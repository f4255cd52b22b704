// Stand-in for Play Core's ReviewManagerFactory (not served here; short name b): makes the manager.
package e.f.a.g.a.g;

import android.content.Context;

public final class b {
    private b() {
    }

    public static a a(Context context) {
        return new a();
    }
}

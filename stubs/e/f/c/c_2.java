// Stand-in for Firebase core's FirebaseApp (service, not served here; short name c_2): hands out its Crashlytics component.
package e.f.c;

public final class c_2 {
    private static final c_2 app = new c_2();

    private c_2() {
    }

    /** The app instance. */
    public static c_2 h() {
        return app;
    }

    /** The component of the given type: only Crashlytics is here. */
    public <T> T f(Class<T> type) {
        if (type == e.f.c.l.c_2.class) {
            return type.cast(e.f.c.l.c_2.a());
        }
        return null;
    }
}

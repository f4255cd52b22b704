package app.monetization;

import net.melvovia.sdk.IMonetizationBinder;

public final class MonetizationBinderFactory {

    // Loads the binder implementation by name and falls back to a dummy binder
    public static IMonetizationBinder createBinder() {
        try {
            return (IMonetizationBinder) Class.forName("app.monetization.k").newInstance();
        } catch (Exception e) {
            // Any failure, such as a missing class or a failed cast, yields the dummy binder
            // holding the exception.
            return new IMonetizationBinder.DummyMonetizationBinder(e);
        }
    }
}

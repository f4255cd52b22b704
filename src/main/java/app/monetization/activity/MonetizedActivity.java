/*
 * Activity base that supplies the concrete k binder instead of the reflective factory lookup, and
 * forwards create and resume events to a LifecycleHelper after the base class has handled them.
 */
package app.monetization.activity;

import android.os.Bundle;

import app.monetization.k;
import j.a.d.lifecycle.LifecycleHelper;

import net.melvovia.sdk.IMonetizationBinder;

public class MonetizedActivity extends MonetizedBaseActivity {

    public final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    @Override
    public IMonetizationBinder createBinder() {
        return new k();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleHelper.onActivityCreated(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        lifecycleHelper.onActivityResumed(this);
    }
}

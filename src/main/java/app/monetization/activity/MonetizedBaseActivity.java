/*
 * Activity base that owns a monetization binder for its lifetime: the binder is created at
 * construction, told of each resume, and closed and then nulled on destroy.
 */
package app.monetization.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.monetization.MonetizationBinderFactory;
import app.update.ReferrerTracker;

import net.melvovia.sdk.IMonetizationBinder;

public class MonetizedBaseActivity extends AppCompatActivity {

    /**
     * Initialized during construction through the overridable createBinder, so an override runs
     * before subclass fields are assigned and must not read them.
     */
    public IMonetizationBinder binder = createBinder();

    public IMonetizationBinder createBinder() {
        return MonetizationBinderFactory.createBinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReferrerTracker.handleInstantAppIntent(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        binder.close();
        binder = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        IMonetizationBinder binder = this.binder;
        if (binder != null) {
            binder.onResume(this);
        }
    }

    public IMonetizationBinder getBinder() {
        return binder;
    }
}

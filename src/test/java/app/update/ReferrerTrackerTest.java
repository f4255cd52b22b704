/*
 * Tests the three ways ReferrerTracker.resolveReferrer answers. It can answer from the string
 * cached in default preferences under "cref", or from the Play Store install-referrer service
 * bound through Robolectric. For an instant app, it answers from the referrer query parameter of
 * the launching link. The resolve helper records each answer as the raw referrer, a space, then
 * the parameters map; cached reads back what was stored.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.currency.CurrencyRepository;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.ArrayList;
import java.util.List;

import me.currency.converter.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class ReferrerTrackerTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> answers = new ArrayList<>();

    void resolve() {
        // The cached case answers during this call; the service cases answer only after idle runs
        // the main Looper.
        ReferrerTracker.resolveReferrer(app, (c, referrer, parameters) -> answers.add(referrer + " " + parameters));
    }

    String cached() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("cref", null);
    }

    @Test
    public void cachedReferrerIsAnsweredAtOnceWithItsDecodedParametersInOrder() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cref", "z=1&a=b%20c%3D&z=2&flag").commit();
        resolve();

        // Worked example: values are percent-decoded and grouped by name in first-seen order, so z
        // gets [1, 2], b%20c%3D becomes "b c=", and flag, which has no "=", gets an empty list.
        assertEquals(List.of("z=1&a=b%20c%3D&z=2&flag {z=[1, 2], a=[b c=], flag=[]}"), answers);
    }

    @Test
    public void withoutPlayStoreTheServiceAnswersEmptyAndNothingIsCached() {
        resolve();
        idle();

        // With no Play Store package installed, the referrer is the empty string, which gives "
        // {}", and nothing is cached.
        assertEquals(List.of(" {}"), answers);
        assertNull(cached());
    }

    @Test
    public void referrerFromThePlayStoreServiceIsDeliveredAndCached() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 90000000;
        ServiceInfo service = new ServiceInfo();
        service.packageName = store.packageName;
        service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        store.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(store);
        // Binding to the declared referrer component returns this stub, whose c answers a Bundle
        // with install_referrer set.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(store.packageName, service.name),
                new IGetInstallReferrerService.Stub() {
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", "utm_source=play");
                        return answer;
                    }
                });
        resolve();
        idle();

        assertEquals(List.of("utm_source=play {utm_source=[play]}"), answers);
        assertEquals("utm_source=play", cached());
    }

    @Test
    public void instantAppAnswersQueuedCallbacksFromItsLaunchLink() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(InstantAppDetector.isInstantApp(app));
        resolve();
        // For an instant app, the callback is only queued; nothing answers until an activity
        // brings a link.
        assertEquals(List.of(), answers);

        CurrencyRepository.getInstance().ratesUrl = startServer(null);
        // The referrer parameter decodes to utm_source=ig&k=v, which answers the queued callback
        // with its two parameters and is also cached.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.test/?referrer=utm_source%3Dig%26k%3Dv"))).create();

        assertEquals(List.of("utm_source=ig&k=v {utm_source=[ig], k=[v]}"), answers);
        assertEquals("utm_source=ig&k=v", cached());
    }
}

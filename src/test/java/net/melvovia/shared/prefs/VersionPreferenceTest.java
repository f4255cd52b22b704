/*
 * Checks that VersionPreference sets its summary to "Version " plus the manifest's version name,
 * 1.0 here.
 */
package net.melvovia.shared.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class VersionPreferenceTest extends AppTestBase {

    @Test
    public void summaryIsVersionWithTheManifestVersionName() {
        assertEquals("Version 1.0", new VersionPreference(RuntimeEnvironment.getApplication(), null).getSummary());
    }
}

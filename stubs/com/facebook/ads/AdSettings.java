// Stand-in for Facebook Audience Network's AdSettings (ad service, not served here): remembers test mode and test devices.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class AdSettings {
    private static boolean testMode;
    private static final List<String> testDevices = new ArrayList<>();

    private AdSettings() {
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void addTestDevices(Collection<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }

    /** Tests only. */
    public static boolean isTestMode() {
        return testMode;
    }

    /** Tests only. */
    public static List<String> getTestDevices() {
        return Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    /** Tests only: test mode off, no test devices. */
    public static void reset() {
        testMode = false;
        testDevices.clear();
    }
}

/*
 * Checks PackageTracker's view of installed packages, backed by Robolectric's shadow
 * PackageManager. It also checks AppInfoCollector's permission test against the permissions
 * granted to the shadow application. A package counts as installed only once it is added to the
 * shadow. An unknown package reads as not installed, with a first install time of 0.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Installed-package tracking, and the app details the SDK reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTrackerTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final PackageTracker tracker =
            new PackageTracker(application, new KeyValueStore(application, "test.packages", null));

    /**
     * Gives applicationInfo the same packageName as the package, so the package can be matched by
     * name in the getInstalledApps loop below.
     */
    private static PackageInfo installed(String name, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void installedPackagesAreKnownWithTheirInstallTime() {
        shadowOf(application.getPackageManager()).installPackage(installed("com.example.advertised", 1234L));

        assertTrue(tracker.isInstalled("com.example.advertised"));
        assertFalse(tracker.isInstalled("com.example.missing"));
        assertEquals(1234L, tracker.getFirstInstallTime("com.example.advertised"));
        assertEquals(0L, tracker.getFirstInstallTime("com.example.missing"));
        // The loop ORs a match over every entry, so other packages in the list don't fail the test
        // as long as the advertised one appears.
        boolean listed = false;
        for (ApplicationInfo app : tracker.getInstalledApps()) {
            listed |= app.packageName.equals("com.example.advertised");
        }
        assertTrue(listed);
    }

    @Test
    public void permissionIsHeldOnlyOnceGranted() {
        // Before grantPermissions the check reads false, so the later true can come only from the
        // grant.
        assertFalse(AppInfoCollector.hasPermission(application, Manifest.permission.ACCESS_NETWORK_STATE));

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

        assertTrue(AppInfoCollector.hasPermission(application, Manifest.permission.ACCESS_NETWORK_STATE));
    }
}

/*
 * Keeps per-package JSON entries in a KeyValueStore and, on refreshPackages, matches them against
 * the apps installed on the device. For each installed package with an entry, the entry is removed
 * from storage, gets a time difference computed from the package's first install time and the
 * entry's stored timestamp, and is posted as a PACKAGE_LAUNCH event through LocalEventManager.
 * Scans run on a new thread at most once per ten seconds, and afterwards entries whose timestamp
 * has passed are deleted. saveEntry writes the entries that later scans consume, and the key
 * prefix and JSON field names come from decodeString.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageTracker {
    private static char[] keyChars;
    /**
     * Multiplied by the char index in decodeString, so each position is masked differently.
     */
    private static long seedValue = -3762468350824699077L;
    private Context context;
    private KeyValueStore storage;
    private long lastScanTime;

    /**
     * Subtracted from an entry's stored timestamp to get the base time that install times are
     * measured from.
     */
    public static final long WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);
    /**
     * Minimum gap between two scans started by refreshPackages.
     */
    private static long MIN_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

    PackageTracker(Context context, KeyValueStore storage) {
        // Keeps the application context, so the tracker does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.storage = storage;
    }

    /**
     * Queries with flags 0; on any exception it logs and returns an empty list, so a scan then
     * posts no events.
     */
    public final List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> apps;
        try {
            final PackageManager pm = context.getPackageManager();
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\0', 21).intern(),
                    decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
            apps = new ArrayList<ApplicationInfo>();
        }

        return apps;
    }

    public final synchronized void refreshPackages() {
        // The method lock plus updating lastScanTime before the thread starts means calls inside
        // the ten-second window return without starting a second scan; the first call always
        // passes because lastScanTime starts at 0.
        if ((System.currentTimeMillis() - lastScanTime) > MIN_INTERVAL_MILLIS) {
            lastScanTime = System.currentTimeMillis();
            new Thread(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    List<ApplicationInfo> apps = getInstalledApps();
                    // Entries are read once before the loop, and each package is looked up in this
                    // snapshot by the prefix plus its package name.
                    Map<String, String> persisted =
                            storage.queryEntries(decodeString(212, '\ub86a', 19).intern()
                                    + decodeString(55, '\0', 1).intern());
                    // Posts an event for every installed package that has a stored entry
                    for (ApplicationInfo info : apps) {
                        if (persisted.containsKey(decodeString(212, '\ub86a', 19).intern() + info.packageName)) {
                            String payload = persisted.get(decodeString(212, '\ub86a', 19).intern() + info.packageName);
                            // The entry is deleted before parsing, so it is reported at most once
                            // even when its JSON is malformed.
                            storage.removeValue(decodeString(212, '\ub86a', 19).intern() + info.packageName);

                            long firstInstall = getFirstInstallTime(info.packageName);

                            try {
                                JSONObject data = new JSONObject(payload);
                                // A first install time of 0 means the lookup failed, so the
                                // current time stands in for it under a different field name.
                                if (firstInstall <= 0) {
                                    long epoch = data.getLong(decodeString(70, '\0', 9).intern()) - WEEK_MILLIS;
                                    data.put(decodeString(79, '\0', 15).intern(), System.currentTimeMillis() - epoch);
                                } else {
                                    // Example: stored timestamp 1,000,000,000 minus the week
                                    // 604,800,000 gives base 395,200,000; a first install at
                                    // 500,000,000 yields 104,800,000.
                                    data.put(decodeString(56, '\uaace', 14).intern(),
                                            firstInstall - (data.getLong(decodeString(70, '\0', 9).intern()) - WEEK_MILLIS));
                                }
                                LocalEventManager.post(context, EventType.PACKAGE_LAUNCH, data);
                            } catch (JSONException e) {
                                LogUtils.LogError(
                                        decodeString(0, '\0', 21).intern(),
                                        decodeString(94, '\ub043', 49).intern() + e.getLocalizedMessage());
                            }
                        }
                    }

                    // Works on the whole snapshot, so entries for packages that are not installed
                    // are also dropped once their timestamp passes.
                    removeExpired(persisted);
                }
            }).start();
        }
    }

    public final boolean isInstalled(String packageName) {
        return getAppInfo(packageName) != null;
    }

    /**
     * A missing package returns null without logging; any other failure is logged and also returns
     * null.
     */
    private ApplicationInfo getAppInfo(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\0', 21).intern(),
                    decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns 0 when the package lookup fails for any reason, which refreshPackages treats as an
     * unknown install time.
     */
    public final long getFirstInstallTime(String packageName) {
        long firstInstallTime = 0;
        try {
            final PackageManager pm = context.getPackageManager();
            firstInstallTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Throwable e) {
        }
        return firstInstallTime;
    }

    /**
     * Same fallback as getFirstInstallTime: 0 whenever the lookup throws.
     */
    public final long getLastUpdateTime(String packageName) {
        long lastUpdateTime = 0;
        try {
            final PackageManager pm = context.getPackageManager();
            lastUpdateTime = pm.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Throwable e) {
        }
        return lastUpdateTime;
    }

    /**
     * Uses the same key prefix that refreshPackages matches against, so the saved entry is
     * consumed when this package is found installed.
     */
    public final void saveEntry(String packageName, JSONObject payload) {
        storage.putValue(decodeString(212, '\ub86a', 19).intern() + packageName, payload.toString());
    }

    // Removes the stored entries whose timestamp lies in the past
    private void removeExpired(Map<String, String> entries) {
        for (String key : entries.keySet()) {
            try {
                JSONObject details = new JSONObject(entries.get(key));
                long now = System.currentTimeMillis();

                // optLong yields 0 for a missing or non-numeric field, so such entries always
                // count as expired.
                long timestamp = details.optLong(decodeString(70, '\0', 9).intern());

                if (now > timestamp) {
                    storage.removeValue(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(0, '\0', 21).intern(),
                        decodeString(143, '\0', 50).intern() + e.getLocalizedMessage());
            }
        }
    }

    public final int getUid() {
        final ApplicationInfo self = getAppInfo(decodeString(193, '\0', 19).intern());
        // -1 signals that the application info could not be found.
        return self == null ? -1 : self.uid;
    }

    // Decodes a string stored in the key table
    private static String decodeString(int offset, char charKey, int length) {
        char[] resultChars = new char[length];
        for (int i = 0; i < length; i++) {
            // The char is widened to long, XORed with i * seedValue and charKey, and cast back to
            // its low 16 bits; at index 0 only charKey applies, and offset + length must stay
            // within keyChars.
            resultChars[i] = (char) (keyChars[offset + i] ^ i * seedValue ^ charKey);
        }
        return new String(resultChars);
    }

    static {
        keyChars = new char[]{};
    }
}

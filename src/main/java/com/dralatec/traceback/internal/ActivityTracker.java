/*
 * Tracks the app's activities so the SDK knows the current activity and whether the app is in the
 * foreground. getInstance builds one process-wide tracker on its first call. From API 14 it is a
 * CallbackTracker registered for the application's lifecycle callbacks; below that it is a
 * LegacyTracker that asks the ActivityManager. CallbackTracker turns each callback into a local
 * broadcast and keeps a weak set of started activities. When the last one stops outside a
 * configuration change, it broadcasts and calls every background listener. Later getInstance calls
 * return that first tracker and ignore their arguments.
 */
package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTracker {
    private static ActivityTracker instance;
    private List<BackgroundListener> listeners;
    private Context context;

    /**
     * Keeps only the application context, preferring the Application over the activity, so the
     * long-lived tracker holds no activity; with both null the context stays null.
     */
    ActivityTracker(Application app, Activity activity) {
        if (app != null) {
            context = app.getApplicationContext();
        } else if (activity != null) {
            context = activity.getApplicationContext();
        }
        listeners = new ArrayList<BackgroundListener>();
    }

    /**
     * Only the first call's arguments matter: the tracker it builds is kept in a static field and
     * returned to every later caller.
     */
    public static ActivityTracker getInstance(Application application, Activity activity) {
        if (instance == null) {
            // Application.ActivityLifecycleCallbacks exist from API 14, so older devices get the
            // tracker that polls running processes instead.
            if (Build.VERSION.SDK_INT >= 14) {
                instance = new CallbackTracker(application, activity);
            } else {
                instance = new LegacyTracker(application, activity);
                LogUtils.LogDebug(decodeKeyed('\u91be',
                        "",
                        "", 1900679650, "").intern(),
                        decodeKeyed('\0',
                        "",
                        "", 0, "").intern());
            }
        }
        return instance;
    }

    /**
     * Set on each stop from Activity.isChangingConfigurations and read by the next start. A
     * rotation stops and restarts an activity, so this makes it count as neither going to the
     * background nor coming back.
     */
    boolean changingConfig = false;

    public abstract Activity getCurrentActivity();

    public abstract boolean isInForeground();

    public abstract void stop();

    /**
     * Listeners live in a plain list, so adding one twice makes it hear onBackground twice.
     */
    public final void addListener(BackgroundListener listener) {
        listeners.add(listener);
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Returns a copy so the caller can iterate while listeners are being added.
     */
    protected final List<BackgroundListener> getListeners() {
        return new ArrayList<BackgroundListener>(listeners);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private static long tableSeed = 5577750848122876297L;
        private static char[] encodedChars = {};
        /**
         * Used as a set of activities between onActivityStarted and onActivityStopped; weak keys
         * let an activity that is collected drop out on its own. Guarded by this tracker's
         * monitor.
         */
        private Map<Activity, Boolean> visibleActivities = new WeakHashMap<Activity, Boolean>();

        /**
         * Weak references, since the tracker lives in a static field and must not keep the
         * application or an activity alive.
         */
        private WeakReference<Application> applicationRef;
        private WeakReference<Activity> activityRef;

        /**
         * The application must not be null, as the callbacks are registered on it unconditionally.
         * An activity passed in counts as visible at once, since its own start callback may have
         * passed before registration.
         */
        CallbackTracker(Application application, Activity activity) {
            super(application, activity);
            applicationRef = new WeakReference<Application>(application);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
                DeviceInfo.addDisplayMetrics(activity);
                synchronized (this) {
                    visibleActivities.put(activity, true);
                }
            }

            application.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getCurrentActivity() {
            // Null until an activity is known, and again once the last one referenced has been
            // collected.
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public final synchronized boolean isInForeground() {
            // Example: after one start and no stop the size is 1, so the app is in the foreground.
            return visibleActivities.size() > 0;
        }

        @Override
        public final void stop() {
            // After this no more lifecycle callbacks arrive, so the visible set and the current
            // activity stop changing.
            if (applicationRef == null) return;
            Application application = applicationRef.get();
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }

        /**
         * Sends a local broadcast whose action is the event name, with the activity's class name
         * as JSON. Live objects cannot go in an Intent, so the activity and the optional bundle
         * are stored in BroadcastHelper. Only their keys are added, under
         * StringTable.decodedText20 with suffix 0 and 1, and receivers look them up with
         * BroadcastHelper.getObject.
         */
        private void broadcastLifecycleEvent(Activity activity, String event, Bundle bundle) {
            LogUtils.LogDebug(decodeFromTable(0, '\0', 17).intern(),
                    decodeFromTable(17, '\uee5b', 23).intern() + event
                    + decodeFromTable(40, '\u6707', 5).intern() + activity);
            try {
                Intent tracebackIntent = new Intent(event)
                        .putExtra(StringTable.activityInfoExtra, new JSONObject()
                                .put(StringTable.decodedText21, activity.getClass().getName())
                                .toString())
                        .putExtra(StringTable.decodedText20 + 0,
                                BroadcastHelper.storeObject(activity, event));

                if (bundle != null) {
                    tracebackIntent.putExtra(StringTable.decodedText20 + 1, BroadcastHelper.storeObject(bundle, event));
                }

                LocalBroadcaster.getInstance(getContext()).sendBroadcast(tracebackIntent);
            } catch (JSONException jsone) {
                // If building the JSON fails, the error is logged and nothing is broadcast for
                // this event.
                LogUtils.LogError(decodeFromTable(0, '\0', 17).intern(),
                        decodeFromTable(45, '\ufffd', 21).intern() + jsone.getLocalizedMessage());
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // Every resume makes this activity the current one, whichever activity was current
            // before.
            activityRef = new WeakReference<Activity>(activity);
            DeviceInfo.addDisplayMetrics(activity);
            broadcastLifecycleEvent(activity, StringTable.decodedText02, null);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            broadcastLifecycleEvent(activity, StringTable.decodedText01, null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Locked on the class so that threads waiting on ActivityTracker.class for a first
            // activity are woken once one is known; later creations do not replace the current
            // activity.
            synchronized (ActivityTracker.class) {
                if (activityRef == null) {
                    activityRef = new WeakReference<Activity>(activity);
                    DeviceInfo.addDisplayMetrics(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            broadcastLifecycleEvent(activity, StringTable.decodedText03, savedInstanceState);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            // Start only fills in the current activity when none is known; resume replaces it.
            if (activityRef == null) {
                activityRef = new WeakReference<Activity>(activity);
                DeviceInfo.addDisplayMetrics(activity);
            }

            synchronized (this) {
                visibleActivities.put(activity, true);
            }

            broadcastLifecycleEvent(activity, StringTable.decodedText04, null);

            if (!activity.getLocalClassName().equals(decodeFromTable(66, '\u33f4', 43).intern())) {
                synchronized (this) {
                    // A size of 1 means this start made the first visible activity. Example: A is
                    // visible and B starts, so the size is 2 and only the second debug line is
                    // logged.
                    if (visibleActivities.size() == 1 && !changingConfig) {
                        LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent(StringTable.decodedText19));
                        // listeners are not notified when the app comes to the foreground
                        for (BackgroundListener l : getListeners()) {
                        }
                        LogUtils.LogDebug(decodeFromTable(0, '\0', 17).intern(), decodeFromTable(109, '\u13ce', 17).intern());
                    } else {
                        LogUtils.LogDebug(decodeFromTable(0, '\0', 17).intern(), decodeFromTable(126, '\ua5bb', 16).intern());
                    }
                }
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            broadcastLifecycleEvent(activity, StringTable.decodedText05, null);

            // Recorded before the count is checked, so that this stop, and the start that follows
            // it, see whether a configuration change is under way.
            changingConfig = activity.isChangingConfigurations();

            // Stays -1 when the activity was not in the set or has the excluded name, and then no
            // decision is made. The count is taken under the lock, but broadcasts and listeners
            // run after the lock is released.
            int visibleCount = -1;
            synchronized (this) {
                if (visibleActivities.remove(activity) != null &&
                        !activity.getLocalClassName().equals(decodeFromTable(66, '\u33f4', 43).intern())) {
                    visibleCount = visibleActivities.size();
                }
            }

            if (visibleCount >= 0) {
                // Example: the only visible activity stops without a configuration change, so the
                // count is 0. The background action is broadcast and each listener's onBackground
                // runs on the calling thread.
                if (visibleCount == 0 && !changingConfig) {
                    LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent(StringTable.decodedText14));
                    for (BackgroundListener l : getListeners()) {
                        l.onBackground();
                    }
                    LogUtils.LogDebug(decodeFromTable(0, '\0', 17).intern(), decodeFromTable(142, '\u0100', 17).intern());
                } else {
                    LogUtils.LogDebug(decodeFromTable(0, '\0', 17).intern(), decodeFromTable(126, '\ua5bb', 16).intern());
                }
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // The outState bundle is stored under the key with suffix 1, like savedInstanceState
            // in onActivityCreated.
            broadcastLifecycleEvent(activity, StringTable.decodedText07, outState);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            broadcastLifecycleEvent(activity, StringTable.decodedText06, null);
        }

        // Decodes an obfuscated string constant from the encoded character table.
        private static String decodeFromTable(int offset, char mask, int length) {
            // Character i of the result is encodedChars[offset + i], XORed with i times tableSeed
            // cut to a char and with mask; offset and length pick the slice of the table.
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (encodedChars[offset + i] ^ i * tableSeed ^ mask);
            }
            return new String(out);
        }
    }

    /**
     * Used below API 14, where no lifecycle callbacks exist, so it knows no current activity and
     * has nothing to undo on stop.
     */
    static final class LegacyTracker extends ActivityTracker {
        private static long inlineSeed = 5106617270639482555L;

        LegacyTracker(Application application, Activity activity) {
            super(application, activity);
        }

        @Override
        public final Activity getCurrentActivity() {
            return null;
        }

        @Override
        public final boolean isInForeground() {
            // The app is in the foreground when one of its running processes has foreground
            // importance; a null process list counts as background.
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(decodeInline("").intern());
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) return false;
            final String packageName = getContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package matches, so a process with a
                // suffixed name such as package:remote does not count.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void stop() {
        }

        // Decodes an obfuscated string constant; the first character is the key.
        private static String decodeInline(String encoded) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            char key = chars[0];
            // The output is one character shorter than the input; each remaining character i is
            // XORed with i times the key and with inlineSeed.
            char[] out = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                out[i - 1] = (char) (chars[i] ^ i * key ^ inlineSeed);
            }
            return new String(out);
        }
    }

    private static long keySeed = 1288173088563021273L;

    // Decodes an obfuscated string constant using a rolling key state.
    private static String decodeKeyed(char stateMask, String data, String stateSource, int stepAdjust, String stepSource) {
        char[] stepChars = stepSource != null ? stepSource.toCharArray() : null;
        char[] stateChars = stateSource != null ? stateSource.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        // Works on copies of the state and step arrays, with state[0] and step[2] adjusted by the
        // arguments. After each CipherRound.mixRound round, state[(i + 3) % 4] and keySeed are
        // XORed into data character i.
        char[] state = stateChars.clone();
        char[] step = stepChars.clone();
        state[0] ^= stateMask;
        step[2] += (char) stepAdjust;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            CipherRound.mixRound(state, step, i);
            out[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ keySeed);
        }
        return new String(out);
    }

}

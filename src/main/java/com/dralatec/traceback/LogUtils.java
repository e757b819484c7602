package com.dralatec.traceback;

import android.util.Log;

/**
 * The SDK's log: debug lines only while {@link #logDebug} is set, errors always.
 */
public final class LogUtils {
    public static boolean logDebug = false;

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogDebug(String tag, String message, Object detail) {
        if (logDebug) {
            Log.d(tag, message + " " + detail);
        }
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /**
     * An error the app's developer must see, such as a connector that cannot be loaded.
     */
    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }
}

package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * Writes the SDK's own failures to the log.
 */
public final class TraceLogger {
    public static void logMessage(String tag, String message, String detail, Throwable error) {
        LogUtils.LogError(tag, message + " " + detail, error);
    }

    /**
     * @param external also tell the app's developer
     */
    public static void logException(String tag, String message, Throwable error, boolean external) {
        LogUtils.LogError(tag, message, error);
        if (external) {
            LogUtils.ExtLogError(tag, message + ": " + error);
        }
    }

    public static void logError(String tag, String message, Throwable error, boolean external) {
        logException(tag, message, error, external);
    }

    public static void logEvent(String tag, String message, String detail, Throwable error, JSONObject details) {
        LogUtils.LogError(tag, message + " " + detail + (details != null ? " " + details : ""), error);
    }

    /**
     * Logs the message with the file and line of the code that called this method.
     *
     * @param isError  log as an error rather than as a debug line
     * @param external also tell the app's developer
     */
    public static void logWithCallerLine(String tag, String message, Throwable error, boolean isError, boolean external) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String line = stack.length > 1 ? " (" + stack[1].getFileName() + ":" + stack[1].getLineNumber() + ")" : "";
        if (isError) {
            LogUtils.LogError(tag, message + line, error);
        } else {
            LogUtils.LogDebug(tag, message + line, error);
        }
        if (external) {
            LogUtils.ExtLogError(tag, message);
        }
    }
}

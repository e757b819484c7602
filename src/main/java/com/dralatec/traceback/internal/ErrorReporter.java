/*
 * Passes event logs and error reports on, unchanged, to TraceLogger under the names the
 * attribution code calls.
 */
package com.dralatec.traceback.internal;

import org.json.JSONObject;

/**
 * The attribution code's name for the {@link TraceLogger}.
 */
final class ErrorReporter {
    static void logEvent(String tag, String message, String detail, Throwable error, JSONObject details) {
        TraceLogger.logEvent(tag, message, detail, error, details);
    }

    static void reportError(String tag, String message, Throwable error, boolean external) {
        TraceLogger.logError(tag, message, error, external);
    }
}

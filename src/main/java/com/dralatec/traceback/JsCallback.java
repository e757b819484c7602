package com.dralatec.traceback;

/**
 * Receives the result, or the error, of a script run in a web view.
 */
public interface JsCallback {
    void onResult(String result);

    void onError(String error);
}

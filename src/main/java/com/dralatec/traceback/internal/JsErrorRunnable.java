/*
 * Passes the stored error text to the bridge's wrapped callback. JsCallbackBridge posts this
 * runnable on the connector thread.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class JsErrorRunnable extends SafeRunnable {

    private JsCallbackBridge bridge;
    private String error;

    JsErrorRunnable(JsCallbackBridge bridge, String error) {
        this.bridge = bridge;
        this.error = error;
    }

    @Override public final void safeRun() {
        bridge.callback.onError(error);
    }
}

/*
 * Passes the stored result text to the bridge's wrapped callback. JsCallbackBridge posts this
 * runnable on the connector thread.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class JsResultRunnable extends SafeRunnable {

    private JsCallbackBridge bridge;
    private String result;

    JsResultRunnable(JsCallbackBridge bridge, String result) {
        this.bridge = bridge;
        this.result = result;
    }

    @Override public final void safeRun() {
        bridge.callback.onResult(result);
    }
}

/*
 * Wraps a JsCallback so that each result or error is posted through base onto the connector
 * thread. JsResultRunnable or JsErrorRunnable then calls the wrapped callback there.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;

final class JsCallbackBridge implements JsCallback {

    private ConnectorListenerBase base;
    /**
     * This field is package-visible so that the two runnables can read it.
     */
    final JsCallback callback;

    JsCallbackBridge(ConnectorListenerBase base, JsCallback callback) {
        this.base = base;
        this.callback = callback;
    }

    @Override public final void onResult(String text) {
        base.postOnConnectorThread(new JsResultRunnable(this, text));
    }

    @Override public final void onError(String error) {
        base.postOnConnectorThread(new JsErrorRunnable(this, error));
    }
}

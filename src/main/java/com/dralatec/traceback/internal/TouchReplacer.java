package com.dralatec.traceback.internal;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener the agent installs on the view: each touch is handed on to the connector's
 * listener on the connector thread, and the touch still goes on to the view.
 */
final class TouchReplacer implements View.OnTouchListener {

    final TouchListenerRunnable runnable;

    TouchReplacer(TouchListenerRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Posts a copy of the event, since the framework recycles the event after dispatch. Returns
     * false, so the touch is not consumed here.
     */
    @Override public final boolean onTouch(View v, MotionEvent event) {
        runnable.base.postOnConnectorThread(
                new TouchEventRunnable(this, v, MotionEvent.obtain(event)));
        return false;
    }
}

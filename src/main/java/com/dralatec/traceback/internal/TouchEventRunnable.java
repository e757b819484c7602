/*
 * Forwards a touch to the listener reached through the replacer's runnable, passing along the view
 * and MotionEvent captured at construction. The boolean that onTouch returns is discarded, because
 * safeRun returns void.
 */
package com.dralatec.traceback.internal;

import android.view.MotionEvent;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class TouchEventRunnable extends SafeRunnable {

    private TouchReplacer replacer;
    private View view;
    private MotionEvent event;

    TouchEventRunnable(TouchReplacer replacer, View view, MotionEvent event) {
        this.replacer = replacer;
        this.view = view;
        this.event = event;
    }

    @Override public final void safeRun() {
        replacer.runnable.listener.onTouch(view, event);
    }
}

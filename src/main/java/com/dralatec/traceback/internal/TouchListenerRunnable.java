/*
 * Installs a touch listener on a view. When run, it asks the agent from base to replace the view's
 * touch listener with a TouchReplacer built from this runnable.
 * ConnectorListenerBase.replaceOnTouchListener schedules it with runOnMainThread.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class TouchListenerRunnable extends SafeRunnable {

    final ConnectorListenerBase base;
    private View view;
    final View.OnTouchListener listener;

    TouchListenerRunnable(ConnectorListenerBase base, View view, View.OnTouchListener listener) {
        this.base = base;
        this.view = view;
        this.listener = listener;
    }

    @Override public final void safeRun() {
        base.getAgent().replaceOnTouchListener(view, new TouchReplacer(this));
    }
}

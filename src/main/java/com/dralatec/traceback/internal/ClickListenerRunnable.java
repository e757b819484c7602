package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Installs a ClickReplacer for the view through the agent; the replacer reaches the listener
 * through this object.
 */
final class ClickListenerRunnable extends SafeRunnable {

    final ConnectorListenerBase base;
    private View view;
    final View.OnClickListener listener;

    ClickListenerRunnable(ConnectorListenerBase base, View view, View.OnClickListener listener) {
        this.base = base;
        this.view = view;
        this.listener = listener;
    }

    @Override public final void safeRun() {
        base.getAgent().replaceOnClickListener(view, new ClickReplacer(this));
    }
}

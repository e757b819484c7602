/*
 * Delivers a click to the listener reached through the wrapper's runnable, passing along the view
 * captured at construction.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ClickEventRunnable extends SafeRunnable {

    private ClickReplacer wrapper;
    private View view;

    ClickEventRunnable(ClickReplacer wrapper, View view) {
        this.wrapper = wrapper;
        this.view = view;
    }

    @Override public final void safeRun() {
        wrapper.runnable.listener.onClick(view);
    }
}

package com.dralatec.traceback.internal;

import android.view.View;

/**
 * The click listener the agent installs on the view: each click is handed on to the connector's
 * listener on the connector thread.
 */
final class ClickReplacer implements View.OnClickListener {

    final ClickListenerRunnable runnable;

    ClickReplacer(ClickListenerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override public final void onClick(View v) {
        runnable.base.postOnConnectorThread(new ClickEventRunnable(this, v));
    }
}

/*
 * Installs a prepared listener for media shown in a view. When run, it asks the agent from base to
 * replace the view's media prepared listener with a PreparedReplacer built from this runnable.
 * ConnectorListenerBase.replaceOnMediaPreparedListener schedules it on the main thread.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class PreparedListenerRunnable extends SafeRunnable {

    final ConnectorListenerBase base;
    private View view;
    final MediaPlayer.OnPreparedListener listener;

    PreparedListenerRunnable(ConnectorListenerBase base, View view, MediaPlayer.OnPreparedListener listener) {
        this.base = base;
        this.view = view;
        this.listener = listener;
    }

    @Override public final void safeRun() {
        base.getAgent().replaceOnMediaPreparedListener(view, new PreparedReplacer(this));
    }
}

/*
 * Installs a new completion listener on a player. When run, it asks the agent from base to replace
 * the stored player's completion listener with a CompletionReplacer built from this runnable.
 * ConnectorListenerBase.replaceOnMediaCompletionListener(MediaPlayer, ...) schedules it with
 * runOnMainThread.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class CompletionListenerRunnable extends SafeRunnable {

    final ConnectorListenerBase base;
    private MediaPlayer player;
    /**
     * This field is package-visible and final so that other classes in the package can read it
     * after the replacer has been installed.
     */
    final MediaPlayer.OnCompletionListener listener;

    CompletionListenerRunnable(ConnectorListenerBase base, MediaPlayer player,
                   MediaPlayer.OnCompletionListener listener) {
        this.base = base;
        this.player = player;
        this.listener = listener;
    }

    @Override public final void safeRun() {
        base.getAgent().replaceOnMediaCompletionListener(player, new CompletionReplacer(this));
    }
}

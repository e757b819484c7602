package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

/**
 * The prepared listener the agent installs on the media view: each prepared call is handed on to
 * the connector's listener on the connector thread.
 */
final class PreparedReplacer implements MediaPlayer.OnPreparedListener {

    final PreparedListenerRunnable runnable;

    PreparedReplacer(PreparedListenerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override public final void onPrepared(MediaPlayer player) {
        runnable.base.postOnConnectorThread(new PreparedEventRunnable(this, player));
    }
}

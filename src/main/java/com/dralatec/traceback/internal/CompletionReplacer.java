package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

/**
 * The completion listener the agent installs on the player: each completion is handed on to the
 * connector's listener on the connector thread.
 */
final class CompletionReplacer implements MediaPlayer.OnCompletionListener {

    final CompletionListenerRunnable runnable;

    CompletionReplacer(CompletionListenerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override public final void onCompletion(MediaPlayer player) {
        runnable.base.postOnConnectorThread(new CompletionEventRunnable(this, player));
    }
}

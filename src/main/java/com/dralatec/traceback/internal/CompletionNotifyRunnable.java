package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

/**
  * Forwards a media completion to the original completion listener.
  */
final class CompletionNotifyRunnable extends SafeRunnable {

    /**
     * Constructs this object with necessary dependencies.
     * @param wrapper the {@link CompletionListenerWrapper} that received the completion
     * @param player the media player that completed
     */
    CompletionNotifyRunnable(
            CompletionListenerWrapper wrapper, MediaPlayer player) {
        this.wrapper = wrapper;
        this.player = player;
    }

    /**
     * Passes the completed player on to the original listener.
     */
    @Override
    public final void safeRun() {
        // Reaches the listener through the wrapper's owner, so completions go to the listener
        // captured when the replacement was scheduled, not to whatever the view holds now.
        wrapper.owner.listener.onCompletion(player);
    }

    private CompletionListenerWrapper wrapper;
    private MediaPlayer player;
}

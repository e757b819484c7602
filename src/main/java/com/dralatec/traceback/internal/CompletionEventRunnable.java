/*
 * Forwards a media completion event to the listener reached through the replacer's runnable,
 * passing along the player captured at construction. safeRun makes only that one call.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class CompletionEventRunnable extends SafeRunnable {

    private CompletionReplacer replacer;
    private MediaPlayer player;

    CompletionEventRunnable(CompletionReplacer replacer, MediaPlayer player) {
        this.replacer = replacer;
        this.player = player;
    }

    @Override public final void safeRun() {
        replacer.runnable.listener.onCompletion(player);
    }
}

package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

/**
 * The completion listener the agent installs on the media view: each completion is handed on to
 * the connector's listener on the connector thread.
 */
final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {

    final ReplaceCompletionListenerRunnable owner;

    CompletionListenerWrapper(ReplaceCompletionListenerRunnable owner) {
        this.owner = owner;
    }

    @Override public final void onCompletion(MediaPlayer player) {
        owner.connector.postOnConnectorThread(new CompletionNotifyRunnable(this, player));
    }
}

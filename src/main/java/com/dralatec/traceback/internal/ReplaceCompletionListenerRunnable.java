package com.dralatec.traceback.internal;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
  * Replaces the {@link MediaPlayer.OnCompletionListener} of a media view
  * with a wrapper that forwards to the given listener.
  */
final class ReplaceCompletionListenerRunnable extends SafeRunnable {

    /**
     * Constructs this object with necessary dependencies.
     *
     * @param connector the connector whose agent performs the replacement
     * @param view the media view on which the listener is replaced
     * @param listener the original listener to forward completions to
     */
    ReplaceCompletionListenerRunnable(ConnectorListenerBase connector,
            View view, MediaPlayer.OnCompletionListener listener) {
        this.connector = connector;
        this.view = view;
        this.listener = listener;
    }

    /**
     * Installs the wrapping completion listener on the view.
     */
    @Override
    public final void safeRun() {
        // Any listener already on the view is replaced by the wrapper; the wrapper gets this
        // runnable as owner so it can later reach the original listener through it.
        connector.getAgent().replaceOnMediaCompletionListener(view,
                     new CompletionListenerWrapper(this));
    }

    /**
     * Package-private, not private, because the wrapper reads the original listener through this
     * object when forwarding completions.
     */
    final ConnectorListenerBase connector;
    private View view;
    final MediaPlayer.OnCompletionListener listener;
}

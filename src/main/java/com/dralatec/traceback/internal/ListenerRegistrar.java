package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

/**
 * This class makes sure that each new listener gets all the views that are already being tracked by
 * the {@link ViewTracker}.
 * <p/>
 * If this is the first listener then we also need to start the frame change listener.
 *
 * @see ViewTracker
 */
final class ListenerRegistrar extends SafeRunnable {
    ListenerRegistrar(ViewTracker tracker, ViewTracker.ViewListener listener) {
        owner = tracker;
        this.listener = listener;
    }

    private ViewTracker owner;
    private ViewTracker.ViewListener listener;

    @Override
    public final void safeRun() {
        // The new listener is sent the views that are already tracked before it joins the list, so
        // it never gets the same attach twice.
        for (View subject : owner.views) {
            listener.onViewAttached(subject);
        }
        owner.listeners.add(listener);
        // Only the first listener starts the frame listener. Later listeners reuse it, so views
        // are not refreshed twice per frame.
        if (owner.listeners.size() == 1) {
            // The copied list is only used as the handler's scratch buffer. The handler clears it
            // before each use.
            ListenerManager.getInstance().addFrameListener(new FrameChangeHandler(owner, new ArrayList<View>(owner.views)));
        }
    }
}

package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.List;

/**
 * This listener makes sure all the tracked {@link View}s are up-to-date after a change in the
 * window frame.
 * <p/>
 * Each time the frame changes, the current views are fetched again; views that are new are added
 * and reported as attached, views that are gone are removed and reported as detached.
 *
 * @see ListenerManager#addFrameListener(com.dralatec.traceback.FrameListener)
 */
final class FrameChangeHandler implements FrameListener {
    private ViewTracker owner;
    private List snapshot;

    FrameChangeHandler(ViewTracker owner, List auxBuffer) {
        this.owner = owner;
        snapshot = auxBuffer;
    }

    @Override
    public final void onFrameChanged() {
        // When the fetch fails, it returns an empty list, so every tracked view is reported as
        // detached.
        List views = ViewTracker.fetchViewsInternal();
        snapshot.clear();
        for (int i = 0; i < owner.views.size(); i++) {
            snapshot.add(owner.views.get(i));
        }
        // What is left in the snapshot afterwards are the views that disappeared
        for (int i = 0; i < views.size(); i++) {
            View v = (View) views.get(i);
            // Removing the view from the snapshot marks it as still present. Anything left in the
            // snapshot afterwards has gone.
            snapshot.remove(v);
            // The contains check stops a view that is already tracked from being reported as
            // attached again.
            if (!owner.views.contains(v)) {
                owner.views.add(v);
                for (ViewTracker.ViewListener lst : owner.listeners) {
                    lst.onViewAttached(v);
                }
            }
        }
        for (int i = 0; i < snapshot.size(); i++) {
            View v = (View) snapshot.get(i);
            owner.views.remove(v);
            for (ViewTracker.ViewListener lst : owner.listeners) {
                lst.onViewDetached(v);
            }
        }
        // The snapshot is cleared so the handler does not keep references to views that have been
        // detached.
        snapshot.clear();
    }
}

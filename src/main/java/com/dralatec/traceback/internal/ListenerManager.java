package com.dralatec.traceback.internal;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.ObjectField;

import java.lang.reflect.Field;

/**
 * The SDK's one holder of its frame dispatcher and field finder, and of the pause that stops local
 * broadcasts once the SDK is stopped.
 */
public final class ListenerManager {
    private static ListenerManager instance;

    private final FieldFinder fieldFinder = new FieldFinder();
    private FrameDispatcher frameDispatcher;
    private boolean paused;

    public static synchronized ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    final synchronized void setFrameDispatcher(FrameDispatcher dispatcher) {
        frameDispatcher = dispatcher;
    }

    final FieldFinder getFieldFinder() {
        return fieldFinder;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    final synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    final <T> ObjectField<T> wrapField(Field field, Object owner) {
        return fieldFinder.wrap(field, owner);
    }

    /**
     * Adds the listener to the frame dispatcher; without one, no frames are told.
     */
    final synchronized void addFrameListener(FrameListener listener) {
        if (frameDispatcher != null) {
            frameDispatcher.addListener(listener);
        }
    }

    final synchronized void removeFrameListener(FrameListener listener) {
        if (frameDispatcher != null) {
            frameDispatcher.removeListener(listener);
        }
    }
}

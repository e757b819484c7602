package com.dralatec.traceback;

/**
 * Told each time the window frame changes.
 */
public interface FrameListener {
    void onFrameChanged();
}

package com.dralatec.traceback.internal;

import android.os.Debug;

/**
 * Probes the process the SDK runs in.
 */
final class Probe {
    /**
     * True while a debugger is attached to the process.
     */
    static boolean isDebuggable() {
        return Debug.isDebuggerConnected();
    }
}

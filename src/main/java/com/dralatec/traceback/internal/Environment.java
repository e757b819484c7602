/*
 * Returns the debug AdShowHandler when Probe.isDebuggable() is true and the release one otherwise.
 */
package com.dralatec.traceback.internal;

public final class Environment {
    public static AdShowHandler create() {
        if (Probe.isDebuggable()) {
            return new AdShowHandler.DebugHandler();
        } else {
            return new AdShowHandler.ReleaseHandler();
        }
    }
}

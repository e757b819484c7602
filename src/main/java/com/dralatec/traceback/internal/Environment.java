package com.dralatec.traceback.internal;

public final class Environment {
    public static AdShowHandler create() {
        boolean isDebuggable;
        if (Prode.isDebuggable()) {
            isDebuggable = true;
        } else {
            isDebuggable = false;
        }

        if (isDebuggable) {
            return new AdShowHandler.DebugHandler();
        } else {
            return new AdShowHandler.ReleaseHandler();
        }
    }
}

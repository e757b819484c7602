package com.dralatec.traceback.internal;

/**
 * How ads are shown in a debuggable build and in a release build.
 */
public abstract class AdShowHandler {
    static final class DebugHandler extends AdShowHandler {
    }

    static final class ReleaseHandler extends AdShowHandler {
    }
}

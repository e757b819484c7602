package com.dralatec.traceback.internal;

/**
 * Names of the events the SDK tracks; each value is the name itself.
 */
final class EventType {
    static final String PACKAGE_LAUNCH = "PACKAGE_LAUNCH";
    static final String EVENT = "EVENT";
    static final String STATE = "STATE";
    static final String SESSION = "SESSION";
    static final String TIMING = "TIMING";
    static final String ERROR = "ERROR";
    static final String VIEWS = "VIEWS";
    static final String CUSTOM = "CUSTOM";
}

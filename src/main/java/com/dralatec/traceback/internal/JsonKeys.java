/*
 * Key names for the JSON the SDK sends: event envelopes, device details and batches. Each value
 * equals the constant's name. The value, not the name, is what the server receives, so changing a
 * value alters the format.
 */
package com.dralatec.traceback.internal;

/**
 * Keys of the JSON the SDK builds; each value is the name itself.
 */
final class JsonKeys {
    static final String CONNECTOR_VERSION = "CONNECTOR_VERSION";
    static final String SDK_VERSION = "SDK_VERSION";
    static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    static final String SCREEN_DENSITY = "SCREEN_DENSITY";
    static final String EVENT = "EVENT";
    static final String PAYLOAD = "PAYLOAD";
    static final String IDENTITY = "IDENTITY";
    static final String DEVICE = "DEVICE";
    static final String EVENTS = "EVENTS";
    static final String ATTRIBUTION_ID = "ATTRIBUTION_ID";
    static final String CLIENT_KEY = "CLIENT_KEY";
    static final String ACTION = "ACTION";
    static final String APP_ID = "APP_ID";
    static final String EXT_DATA = "EXT_DATA";
    static final String VIEWS = "VIEWS";
}

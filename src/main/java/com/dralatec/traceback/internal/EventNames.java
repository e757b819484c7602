package com.dralatec.traceback.internal;

/**
 * Names of local events heard inside the SDK.
 */
final class EventNames {
    /**
     * A failed config fetch is retried when the network comes back, which the connectivity receiver
     * broadcasts under this name.
     */
    static final String CONFIG_RETRY = StringTable.networkConnectedAction;
}

package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback Adapter to support the Tapjoy SDK
 */
public final class TracebackTapjoy extends TapjoyConnector {
    /**
     * Connector name, as listed in the connector names **
     */
    public final static String CONNECTOR_NAME = "Tapjoy";
    /**
     * Connector version **
     */
    public final static String CONNECTOR_VERSION = "3.0.0";
    /**
     * Minimum Traceback SDK version to support **
     */
    public final static String MIN_AGENT_VERSION = "3.0.0";
    /**
     * Minimum Tapjoy SDK version to support **
     */
    public final static String SDK_MIN_SUPPORTED_VERSION = "12.0.0";
    /**
     * Maximum Tapjoy SDK version to support **
     */
    public final static String SDK_MAX_SUPPORTED_VERSION = "12.2.1";

    public TracebackTapjoy(final Context context, final IAgent agent) {
        super(context, agent);
    }
}

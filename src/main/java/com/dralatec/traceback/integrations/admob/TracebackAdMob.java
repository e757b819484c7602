package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback Adapter to support the AdMob SDK
 */
public final class TracebackAdMob extends AdMobConnector {
    /**
     * Connector name, as listed in the connector names **
     */
    public final static String CONNECTOR_NAME = "AdMob";
    /**
     * Connector version **
     */
    public final static String CONNECTOR_VERSION = "3.0.0";
    /**
     * Minimum Traceback SDK version to support **
     */
    public final static String MIN_AGENT_VERSION = "3.0.0";
    /**
     * Minimum AdMob SDK version to support **
     */
    public final static String SDK_MIN_SUPPORTED_VERSION = "17.0.0";
    /**
     * Maximum AdMob SDK version to support **
     */
    public final static String SDK_MAX_SUPPORTED_VERSION = "17.2.1";

    public TracebackAdMob(final Context context, final IAgent agent) {
        super(context, agent);
    }
}

package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback Adapter to support the Chartboost SDK
 */
public final class TracebackChartboost extends ChartboostConnector {
    /**
     * Connector version **
     */
    public final static String CONNECTOR_VERSION = "3.0.1";
    /**
     * Minimum Traceback SDK version to support **
     */
    public final static String MIN_AGENT_VERSION = "3.0.0";
    /**
     * Minimum Chartboost SDK version to support **
     */
    public final static String SDK_MIN_SUPPORTED_VERSION = "6.4.0";
    /**
     * Maximum Chartboost SDK version to support **
     */
    public final static String SDK_MAX_SUPPORTED_VERSION = "7.2.1";

    public TracebackChartboost(final Context context, final IAgent agent) {
        super(context, agent);
    }
}

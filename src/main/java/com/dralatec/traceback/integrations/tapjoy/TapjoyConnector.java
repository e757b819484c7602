/*
 * Connects the SDK to the Tapjoy library: initialize adds a TapjoyAdListener, which the base class
 * destroys in shutdown, and the name, version and supported-range getters return constants of the
 * public subclass TracebackTapjoy.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;
import com.tapjoy.Tapjoy;

class TapjoyConnector extends DralatecConnector {
    TapjoyConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Every call adds another listener to the base class's list; shutdown clears that list.
        addAdListener(new TapjoyAdListener(this));
    }

    @Override
    public String getConnectorName() {
        return TracebackTapjoy.CONNECTOR_NAME;
    }

    @Override
    public String getConnectorDisplayName() {
        return TracebackTapjoy.CONNECTOR_NAME;
    }

    @Override
    public String getConnectorVersion() {
        return TracebackTapjoy.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // This is read from the Tapjoy library on each call, so it can differ from the range that
        // getMinSdkVersion and getMaxSdkVersion give.
        return Tapjoy.getVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackTapjoy.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackTapjoy.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackTapjoy.SDK_MAX_SUPPORTED_VERSION;
    }
}

/*
 * Connects the SDK to the AdMob ads library: initialize adds an AdMobEvents listener, which the
 * base class destroys in shutdown, and the name, version and supported-range getters return the
 * constants of the public subclass TracebackAdMob.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;
import com.google.android.gms.ads.MobileAds;

class AdMobConnector extends DralatecConnector {
    AdMobConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Every call adds another listener to the base class's list; shutdown clears that list.
        addAdListener(new AdMobEvents(this));
    }

    @Override
    public String getConnectorName() {
        return TracebackAdMob.CONNECTOR_NAME;
    }

    @Override
    public String getConnectorDisplayName() {
        return TracebackAdMob.CONNECTOR_NAME;
    }

    @Override
    public String getConnectorVersion() {
        return TracebackAdMob.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // This is read from MobileAds on each call, so it reports the library actually in the app,
        // which may lie outside the 17.0.0 to 17.2.1 range the two getters below give.
        return MobileAds.getVersionString();
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackAdMob.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackAdMob.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackAdMob.SDK_MAX_SUPPORTED_VERSION;
    }
}

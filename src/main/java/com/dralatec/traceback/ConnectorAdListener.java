package com.dralatec.traceback;

import com.dralatec.traceback.internal.ConnectorListenerBase;

/**
 * Base of the ad listeners that the connectors add.
 */
public abstract class ConnectorAdListener extends ConnectorListenerBase {
    protected ConnectorAdListener(DralatecConnector connector) {
        super(connector);
    }
}

/*
 * Runs one connector's initialize() as a SafeRunnable. ConnectorManager.loadConnector posts it to
 * the agent's connector handler once the connector has passed its version and blocklist checks.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class ConnectorInitTask
        extends SafeRunnable {
    private ConnectorManager manager;
    private IConnector connector;

    ConnectorInitTask(ConnectorManager manager,
                      IConnector connector) {
        this.manager = manager;
        this.connector = connector;
    }

    /**
     * Runs on the connector handler thread, not the thread that built the task, so initialization
     * never runs on the main thread that loaded the connector.
     */
    @Override
    public final void safeRun()
            throws UnsupportedEncodingException {
        connector.initialize();
    }
}

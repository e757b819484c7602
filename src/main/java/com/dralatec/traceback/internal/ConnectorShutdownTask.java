/*
 * Stops connectors that the latest config now blocks. ConnectorLoadTask's observer posts this task
 * to the connector handler on config updates. A first pass collects, for each blocked name, every
 * registered connector with that name, working over a fresh copy of the manager's list. A second
 * pass shuts each collected connector down and removes it from the live list. Collecting first
 * keeps the live list unchanged while it is being scanned.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConnectorShutdownTask
        extends SafeRunnable {

    private ConnectorManager manager;

    private AdConfig config;

    ConnectorShutdownTask(ConnectorManager manager,
                          AdConfig config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public final void safeRun() {
        // Uses the config handed to the observer, not the manager's field, so the check matches
        // the update that triggered it.
        List blocklist = config.getBlockedConnectors();

        List conns = new ArrayList();

        for (Iterator iterator = blocklist.iterator(); iterator.hasNext(); ) {
            String block = (String) iterator.next();
            List cpy = new ArrayList(manager.getConnectors());
            for (Iterator it = cpy.iterator(); it.hasNext(); ) {
                IConnector con = (IConnector) it.next();
                // Names must match exactly; a name listed twice in the blocklist collects the same
                // connector twice.
                if (con.getConnectorName().equals(block)) {
                    conns.add(con);
                }
            }

        }

        for (Iterator iterator = conns.iterator();
             iterator.hasNext(); ) {
            IConnector con = (IConnector) iterator.next();
            // Shutdown happens before removal, and removing a connector that is already gone
            // changes nothing.
            con.shutdown();
            manager.getConnectors().remove(con);
        }
    }
}

/*
 * A minimal DralatecConnector for tests. Every lifecycle and listener hook is empty, and each name
 * and version getter returns a fixed string. Building one therefore only runs the base class setup
 * with a new TracebackAgentImpl and registers a single Listener through addAdListener.
 */
package com.dralatec.traceback.internal;

import android.app.Application;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;

/**
 * A connector with one ad listener that does nothing of its own, so tests reach the base classes'
 * threads, events and listener replacements as a real connector's listener does.
 */
class TestConnector extends DralatecConnector {
    /**
     * Kept as a field so tests can reach the very listener instance that was handed to
     * addAdListener.
     */
    final Listener listener;

    TestConnector(Application application) {
        super(application, new TracebackAgentImpl(application));
        listener = new Listener(this);
        addAdListener(listener);
    }

    static final class Listener extends ConnectorAdListener {
        Listener(DralatecConnector connector) {
            super(connector);
        }

        @Override
        public void setupListeners() {
        }

        @Override
        public void register() {
        }

        @Override
        public void destroy() {
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getConnectorName() {
        return "Test";
    }

    @Override
    public String getConnectorDisplayName() {
        return "Test";
    }

    @Override
    public String getConnectorVersion() {
        return "1.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getMinSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getMaxSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getMinAgentVersion() {
        return "1.0.0";
    }
}

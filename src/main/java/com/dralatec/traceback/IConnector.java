package com.dralatec.traceback;

/**
 * An integration with an ad network SDK, loaded by name by the connector manager.
 */
public interface IConnector {
    void initialize();

    void shutdown();

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    String getMinAgentVersion();
}

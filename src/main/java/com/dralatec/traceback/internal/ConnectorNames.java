package com.dralatec.traceback.internal;

/**
 * Names of the connectors that the load task tries: each one lowercased is its integration package,
 * and appended to "Traceback" it gives the connector's class name.
 */
final class ConnectorNames {
    static final String[] names = {"Chartboost", "AdMob", "Tapjoy"};
}

package com.dralatec.keeva;

/**
 * Settings of the key-value store.
 */
public final class KeevaConfig {
    /**
     * Logs each write and removal.
     */
    public static boolean logDebug = false;
}

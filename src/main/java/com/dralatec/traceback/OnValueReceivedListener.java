package com.dralatec.traceback;

/**
 * Receives a value fetched for a name.
 */
public interface OnValueReceivedListener {
    void onValueReceived(String type, String value);
}

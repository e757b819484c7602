package com.dralatec.traceback.internal;

import android.os.Bundle;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * The SDK's settings, such as the addresses of its servers, as the host app gives them (the
 * meta-data of its manifest).
 */
public final class RemoteValueFetcher {
    private final Bundle settings;

    public RemoteValueFetcher(Bundle settings) {
        this.settings = settings != null ? settings : new Bundle();
    }

    /**
     * The setting of that name, or null.
     */
    final String lookup(String name) {
        Object value = settings.get(name);
        return value != null ? value.toString() : null;
    }

    /**
     * The setting of that name, read directly; settings do not change while the app runs, so the
     * listener is never called later.
     */
    final String fetchValueDirect(String type, String name, OnValueReceivedListener listener) {
        return lookup(name);
    }
}

package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Registered in place of a connector listener's event: the event is heard on the main thread and
 * handed on to the wrapped event on the connector thread.
 */
final class EventRelay extends LocalEvent {

    private final ConnectorListenerBase base;
    final LocalEvent event;

    EventRelay(ConnectorListenerBase base, LocalEvent event) {
        this.base = base;
        this.event = event;
    }

    @Override public final void onEvent(JSONObject json, Object... params) {
        base.postOnConnectorThread(new EventRelayRunnable(this, json, params));
    }
}

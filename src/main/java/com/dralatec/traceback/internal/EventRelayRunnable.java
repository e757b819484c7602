/*
 * Delivers a JSON payload and its extra parameters to the event held by an EventRelay. Relays are
 * created by ConnectorListenerBase.registerForEvent.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class EventRelayRunnable extends SafeRunnable {

    private EventRelay relay;
    private JSONObject json;
    private Object[] param;

    EventRelayRunnable(EventRelay relay, JSONObject json, Object[] param) {
        this.relay = relay;
        this.json = json;
        this.param = param;
    }

    @Override public final void safeRun() {
        relay.event.onEvent(json, param);
    }
}

/*
 * Gives the agent one place to report events, and all of them end in AdActionDispatcher.
 * dispatchEvent runs on the connector thread. There, registered expanders merge in extra data, two
 * identity fields move from the payload into their own object, and the event is queued and
 * flushed.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class EventSubmitter {
    /**
     * A set, so registering one expander twice runs it once per event.
     */
    private Set<EventExpander> expanders = new HashSet<EventExpander>();
    private AdActionDispatcher actionDispatcher;
    private TracebackAgentImpl agent;

    public EventSubmitter(AdActionDispatcher actionDispatcher, TracebackAgentImpl agent) {
        this.actionDispatcher = actionDispatcher;
        this.agent = agent;
    }

    public final void sendEvent(String eventId, JSONObject payload) {
        actionDispatcher.submitAdAction(eventId, payload, null, true);
    }

    public final void dispatchEvent(final String eventId, final JSONObject payload) {
        agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() throws Exception {
                for (EventExpander expander : new HashSet<EventExpander>(expanders)) {
                    JSONObject expanded = expander.getDataToExpand(payload);
                    if (expanded != null) {
                        JsonUtils.merge(payload, expanded);
                    }
                }
                final JSONObject identity = new JSONObject();
                // remove takes the field out of the payload, and a missing field becomes null,
                // which leaves the key out of identity. The caller's payload is changed later on
                // the connector thread, so it should not be reused.
                identity.put(StringTable.decodedText22, payload.remove(StringTable.decodedText22));
                identity.put(StringTable.decodedText26, payload.remove(StringTable.decodedText26));
                actionDispatcher.submitAdAction(eventId, payload, identity, true);
            }
        });
    }

    public final void sendBasicEvent(String clientKey, String action, String appId, String extData) {
        // flush is false, so the event only waits in the queue until a later flushing submission.
        actionDispatcher.trackEvent(clientKey, action, appId, extData, null, false);
    }

    public final void sendEventFull(String clientKey, String action, String appId, String extData, JSONObject eventData, boolean flush) {
        actionDispatcher.trackEvent(clientKey, action, appId, extData, eventData, flush);
    }

    public final void addExpander(EventExpander expander) {
        expanders.add(expander);
    }
}

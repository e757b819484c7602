package com.dralatec.traceback.internal;

import android.content.Context;
import android.view.View;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the connectors track: it hands each kind of event on to the {@link EventSubmitter} and the
 * frame listeners on to the frame dispatcher.
 */
final class EventDispatcher {
    private final ViewTracker viewTracker;
    private final EventSubmitter dispatcher;

    EventDispatcher(Context context,
                    ViewTracker viewTracker,
                    AdConfig config,
                    ActivityTracker activityTracker,
                    EventSubmitter dispatcher) {
        this.viewTracker = viewTracker;
        this.dispatcher = dispatcher;
    }

    /**
     * Merges what the expander adds, when there is one, and dispatches the event.
     */
    final void trackExpandedEvent(JSONObject event, EventExpander expander) {
        if (expander != null) {
            JsonUtils.merge(event, expander.getDataToExpand(event));
        }
        dispatcher.dispatchEvent(EventType.EVENT, event);
    }

    final void trackState(JSONObject state) {
        dispatcher.dispatchEvent(EventType.STATE, state);
    }

    final void trackSession(JSONObject session) {
        dispatcher.dispatchEvent(EventType.SESSION, session);
    }

    final void trackTiming(JSONObject timing) {
        dispatcher.dispatchEvent(EventType.TIMING, timing);
    }

    final void trackError(JSONObject error) {
        dispatcher.dispatchEvent(EventType.ERROR, error);
    }

    /**
     * Adds the tracked root views that the filter accepts (all of them without a filter), by class
     * name, and dispatches the event.
     */
    final void trackViews(JSONObject event, ViewFilter filter) {
        JSONArray views = new JSONArray();
        for (View view : new ArrayList<View>(viewTracker.views)) {
            if (filter == null || filter.accept(view)) {
                views.put(view.getClass().getName());
            }
        }
        try {
            event.put(JsonKeys.VIEWS, views);
        } catch (JSONException ignored) {
        }
        dispatcher.dispatchEvent(EventType.VIEWS, event);
    }

    final void trackCustom(JSONObject data) {
        dispatcher.dispatchEvent(EventType.CUSTOM, data);
    }

    final void addFrameListener(FrameListener listener) {
        ListenerManager.getInstance().addFrameListener(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        ListenerManager.getInstance().removeFrameListener(listener);
    }
}

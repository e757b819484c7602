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
    private final EventSubmitter submitter;

    EventDispatcher(Context context,
                    ViewTracker viewTracker,
                    AdConfig config,
                    ActivityTracker activityTracker,
                    EventSubmitter submitter) {
        this.viewTracker = viewTracker;
        this.submitter = submitter;
    }

    /**
     * Merges what the expander adds, when there is one, and dispatches the event.
     */
    final void trackExpandedEvent(JSONObject event, EventExpander expander) {
        if (expander != null) {
            JsonUtils.merge(event, expander.getDataToExpand(event));
        }
        submitter.dispatchEvent(EventType.EVENT, event);
    }

    final void trackState(JSONObject state) {
        submitter.dispatchEvent(EventType.STATE, state);
    }

    final void trackSession(JSONObject session) {
        submitter.dispatchEvent(EventType.SESSION, session);
    }

    final void trackTiming(JSONObject timing) {
        submitter.dispatchEvent(EventType.TIMING, timing);
    }

    final void trackError(JSONObject error) {
        submitter.dispatchEvent(EventType.ERROR, error);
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
        submitter.dispatchEvent(EventType.VIEWS, event);
    }

    final void trackCustom(JSONObject data) {
        submitter.dispatchEvent(EventType.CUSTOM, data);
    }

    final void addFrameListener(FrameListener listener) {
        ListenerManager.getInstance().addFrameListener(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        ListenerManager.getInstance().removeFrameListener(listener);
    }
}

/*
 * Turns events into records in the EventQueue and uploads them. postEvent, reportEvent and
 * trackEvent all end in submitAdAction, which saves the event name, payload, identity and a device
 * snapshot as one record. With flush set, a new thread posts up to the configured buffer size of
 * queued records as one batch. It removes them only when the server answers with a 2xx status, so
 * unsent records wait for a later flush.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the events to report into the {@link EventQueue} and sends the queued ones to the config's
 * endpoint; sent records leave the queue once the server accepts them.
 */
public final class AdActionDispatcher {
    private static final String TAG = AdActionDispatcher.class.getSimpleName();
    private final AdConfig config;
    private final EventQueue queue;

    AdActionDispatcher(AdConfig config, EventQueue queue) {
        this.config = config;
        this.queue = queue;
    }

    /**
     * An attribution event: its parameters, and the attribution id of the SDK that gave them.
     */
    public final void postEvent(String name, Map params, String attributionId) {
        // The identity holds only the attribution id. The event is always flushed, and a JSON
        // error is logged under the event name with nothing queued.
        try {
            submitAdAction(name, new JSONObject(params), new JSONObject().put(JsonKeys.ATTRIBUTION_ID, attributionId), true);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, name, e);
        }
    }

    public final void reportEvent(String name, Map data) {
        // No identity: a null value put into an org.json object leaves the key out, so the record
        // has no IDENTITY.
        submitAdAction(name, new JSONObject(data), null, true);
    }

    final void trackEvent(String clientKey, String action, String appId, String extData, JSONObject eventData,
                          boolean flush) {
        try {
            submitAdAction(action, JsonUtils.copy(eventData).put(JsonKeys.CLIENT_KEY, clientKey)
                    .put(JsonKeys.APP_ID, appId).put(JsonKeys.EXT_DATA, extData), null, flush);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, action, e);
        }
    }

    /**
     * Queues the event with the device details; with flush, sends the queue.
     */
    final void submitAdAction(String eventId, JSONObject payload, JSONObject identity, boolean flush) {
        try {
            // The device snapshot is taken now, when the event is queued, not when it is sent.
            JSONObject action = new JSONObject()
                    .put(JsonKeys.EVENT, eventId)
                    .put(JsonKeys.PAYLOAD, payload)
                    .put(JsonKeys.IDENTITY, identity)
                    .put(JsonKeys.DEVICE, DeviceInfo.toJson());
            queue.save(new JsonRecord(EventQueue.createEnvelope(action), true));
        } catch (JSONException e) {
            LogUtils.LogError(TAG, eventId, e);
            // Nothing was saved, so there is nothing to flush.
            return;
        }
        if (flush) {
            flush();
        }
    }

    private void flush() {
        new Thread(new SafeRunnable() {
            @Override
            public final void safeRun() throws JSONException {
                Queue<JsonRecord> records = queue.loadEntries(config.getBufferSize());
                if (records == null) {
                    return;
                }
                // The same list builds the batch and later names the records to remove, so records
                // queued during the upload stay.
                List<JsonRecord> sent = new ArrayList<JsonRecord>(records);
                JSONArray batch = new JSONArray();
                for (JsonRecord record : sent) {
                    batch.put(record.getJson());
                }
                HttpResponse response = HttpHelper.postJson(new JSONObject().put(JsonKeys.EVENTS, batch),
                        config.getEndpointUrl());
                // Dividing by 100 keeps the status class: 204 gives 2 and the records are removed,
                // while 404, or a null response, leaves them queued.
                if (response != null && response.getStatus().getCode() / 100 == 2) {
                    for (JsonRecord record : sent) {
                        queue.remove(record);
                    }
                }
            }
        }).start();
    }
}

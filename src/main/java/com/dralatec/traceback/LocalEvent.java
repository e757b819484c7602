package com.dralatec.traceback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatec.traceback.internal.BroadcastHelper;
import com.dralatec.traceback.internal.StringTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the in-process event bus. Its receiver turns a posted Intent back into
 * {@link #onEvent(JSONObject, Object...)}.
 */
public abstract class LocalEvent {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(StringTable.activityInfoExtra);
            JSONObject json;
            try {
                json = text != null ? new JSONObject(text) : new JSONObject();
            } catch (JSONException e) {
                json = new JSONObject();
            }
            // Every extra beside the JSON is a parameter; their names are only read when there are any
            Bundle extras = intent.getExtras();
            int count = extras == null ? 0 : extras.size() - (intent.hasExtra(StringTable.activityInfoExtra) ? 1 : 0);
            Object[] params = new Object[count];
            for (int i = 0; i < count; i++) {
                params[i] = BroadcastHelper.getObject(intent.getStringExtra(StringTable.decodedText20 + i));
            }
            onEvent(json, params);
        }
    };

    public abstract void onEvent(JSONObject json, Object... params);

    public final BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    /**
     * Returns the parameter at the index, or null when there are fewer parameters.
     */
    public final Object getParam(int index, Object[] params) {
        return params != null && index < params.length ? params[index] : null;
    }
}

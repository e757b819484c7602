package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.internal.BroadcastHelper;
import com.dralatec.traceback.internal.LocalBroadcaster;
import com.dralatec.traceback.internal.StringTable;

import org.json.JSONObject;

/**
 * The in-process event bus over the {@link LocalBroadcaster}: an event is an Intent named after
 * it, carrying its JSON and its parameters.
 */
public final class LocalEventManager {
    public static void post(Context context, String name, JSONObject json, Object... params) {
        Intent intent = new Intent(name);
        intent.putExtra(StringTable.activityInfoExtra, (json != null ? json : new JSONObject()).toString());
        // The parameters go under the extra names that the activity tracker uses
        for (int i = 0; i < params.length; i++) {
            intent.putExtra(StringTable.decodedText20 + i, BroadcastHelper.storeObject(params[i], name));
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    public static void register(Context context, String name, LocalEvent event) {
        LocalBroadcaster.getInstance(context).registerReceiver(event.getBroadcastReceiver(), new IntentFilter(name));
    }

    public static void unregister(Context context, LocalEvent event) {
        LocalBroadcaster.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());
    }
}

/*
 * Holds one shared JSON of the screen width, height and density of the last activity passed in.
 * ActivityTracker updates it as activities appear, and AdActionDispatcher copies it into each
 * event. Both methods lock the class, so a copy never mixes two activities' values.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device details that go with each report: the display of the last activity seen.
 */
final class DeviceInfo {
    private static final JSONObject device = new JSONObject();

    static synchronized void addDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        try {
            device.put(JsonKeys.SCREEN_WIDTH, metrics.widthPixels);
            device.put(JsonKeys.SCREEN_HEIGHT, metrics.heightPixels);
            device.put(JsonKeys.SCREEN_DENSITY, metrics.densityDpi);
        } catch (JSONException ignored) {
        }
    }

    static synchronized JSONObject toJson() {
        return JsonUtils.copy(device);
    }
}

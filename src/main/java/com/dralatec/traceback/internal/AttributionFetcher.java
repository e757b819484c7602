/*
 * Waits on the main thread for Adjust to report an attribution, then hands the attribution's
 * string fields and the Adjust device id to the dispatcher as one event. onReady posts a first
 * check at once, and while no attribution exists each check reschedules pendingTask on the
 * instance handler 5000 ms later, as long as shouldRetry is set. When an attribution arrives, the
 * event is posted and handler and pendingTask are set to null, which ends the cycle. The event
 * name and log texts come from decodeString.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AttributionFetcher implements Listener {
    /**
     * Main-looper handler that carries the delayed retries; it is cleared once the event has been
     * posted.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable pendingTask;
    /**
     * Read under the class lock before every reschedule, so clearing it stops new retries after
     * the check that is running.
     */
    boolean shouldRetry = true;

    /**
     * Returns the Adjust device id, or null when the call throws, after logging the error.
     */
    static String fetchAdid() {
        String adid = null;
        try {
            adid = Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\0', "\0\0\0\0", "", "", 0).intern(),
                    decodeString('\0', "\0\0\0\0", "", "", 0).intern(), e);
        }
        return adid;
    }

    @Override
    public final void onReady(Context context, AdActionDispatcher dispatcher) {
        final AttributionFetcher fetcher = this;
        // Retries every 5 seconds until the attribution is available
        pendingTask = new SafeRunnable() {
            @Override
            public final void safeRun() {
                try {
                    AdjustAttribution adAttribution = Adjust.getDefaultInstance().getAttribution();

                    if (adAttribution == null) {
                        // The class object is the lock, so the shouldRetry check and the
                        // postDelayed call happen as one step.
                        synchronized (AttributionFetcher.class) {
                            if (fetcher.shouldRetry) {
                                fetcher.handler.postDelayed(pendingTask, 5000);
                            }
                        }
                    } else {
                        if (adAttribution != null) {
                            dispatcher.postEvent(decodeString('\ua035', "\0\0\0\0", "", "", 0).intern(),
                                    reflectFields(adAttribution), fetchAdid());
                        }
                        // Dropping both references after a successful post means no later attempt
                        // is scheduled by this instance.
                        fetcher.handler = null;
                        fetcher.pendingTask = null;
                    }
                } catch (Throwable t) { }
            }
        };

        // Runs the same check as pendingTask but is posted without delay on a separate handler, so
        // the first attempt does not wait five seconds.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
            try {
                AdjustAttribution adAttribution = Adjust.getDefaultInstance().getAttribution();

                if (adAttribution == null) {
                    synchronized (AttributionFetcher.class) {
                        if (fetcher.shouldRetry) {
                            fetcher.handler.postDelayed(pendingTask, 5000);
                        }
                    }
                } else {
                        if (adAttribution != null) {
                            dispatcher.postEvent(decodeString('\ua035', "\0\0\0\0", "", "", 0).intern(),
                                    reflectFields(adAttribution), fetchAdid());
                        }
                        fetcher.handler = null;
                        fetcher.pendingTask = null;
                }
            } catch (Throwable t) { }
        }});
    }

    /**
     * Reads only the fields declared by the object's runtime class, not its superclasses; fields
     * whose value is null are left out, and fields that are inaccessible or not Strings throw
     * inside the loop and are skipped.
     */
    static Map<String, String> reflectFields(Object object) {
        Map<String, String> map = new HashMap<>();

        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.get(object) != null) {
                    map.put(field.getName(), (String) field.get(object));
                }
            } catch (Exception ignored) {
            }
        }

        return map;
    }

    /**
     * XORed into every output char after the state value.
     */
    private static char keyChar = 0x79B9;

    // Decodes a string using a rolling four-char state
    static String decodeString(char seed, String keyStr, String encodedData, String stateStr, int shift) {

        char[] out;
        char[] key = null;
        char[] stateChars = stateStr != null ? stateStr.toCharArray() : null;
        char[] encodedChars = encodedData != null ? encodedData.toCharArray() : null;

        key = keyStr != null? keyStr.toCharArray() : null;

        char[] state = stateChars.clone();
        char[] keyCopy = key.clone();
        // The seed changes the first state char and shift offsets the third key char before any
        // char is produced.
        state[0] ^= seed;
        keyCopy[2] += shift;

        out = new char[encodedChars.length];
        int l = 0;
        while (true) {
            if (l < encodedChars.length) {
                // KeyMixer.mix updates the state for each index before use; output char l is the
                // encoded char XOR state[(l + 3) % 4] XOR keyChar, so index 0 uses state[3] and
                // index 1 uses state[0].
                KeyMixer.mix(state, keyCopy, l);
                out[l] = (char) ((encodedChars[l] ^ state[(l + 3) % 4]) ^ keyChar);
                l++;
            } else {
                break;
            }
        }

        return new String(out);
    }
}

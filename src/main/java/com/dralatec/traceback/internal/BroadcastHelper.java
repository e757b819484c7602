package com.dralatec.traceback.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the objects that a local broadcast carries, since an Intent can only carry their keys.
 * The latest entries are kept; the oldest are dropped past the limit.
 */
public final class BroadcastHelper {
    private static final int MAX_ENTRIES = 256;
    private static final Map<String, Object> objects = new LinkedHashMap<String, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    private static long counter;

    /**
     * Keeps the object for a broadcast of the event and returns the key it is kept under.
     */
    public static synchronized String storeObject(Object object, String event) {
        String key = event + '#' + (counter++);
        objects.put(key, object);
        return key;
    }

    public static synchronized Object getObject(String key) {
        return objects.get(key);
    }
}

package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A key-value store kept in the app's shared preferences under the given namespace. Only its
 * non-encrypted entries are used, so the secret is kept for the encrypted ones and not used.
 */
public final class Keeva {
    private static final String TAG = Keeva.class.getSimpleName();
    private final SharedPreferences preferences;

    public Keeva(Context context, String namespace, String secret) {
        preferences = context.getApplicationContext().getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public final void putForNonEncryptedKey(String key, String value) {
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "put " + key);
        }
        preferences.edit().putString(key, value).commit();
    }

    public final String getForNonEncryptedKey(String key) {
        return preferences.getString(key, null);
    }

    public final void removeForNonEncryptedKey(String key) {
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "remove " + key);
        }
        preferences.edit().remove(key).commit();
    }

    /**
     * The number of entries whose key starts with the prefix.
     */
    public final int countForNonEncryptedQuery(String prefix) {
        return getForNonEncryptedQuery(prefix).size();
    }

    /**
     * The entries whose key starts with the prefix.
     */
    public final HashMap<String, String> getForNonEncryptedQuery(String prefix) {
        return getForNonEncryptedQuery(prefix, Integer.MAX_VALUE);
    }

    /**
     * At most limit of the entries whose key starts with the prefix, the first by key order.
     */
    public final HashMap<String, String> getForNonEncryptedQuery(String prefix, int limit) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                sorted.put(entry.getKey(), (String) entry.getValue());
            }
        }
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}

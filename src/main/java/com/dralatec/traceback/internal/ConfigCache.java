/*
 * Holds one JSON configuration object and answers typed lookups against it: string lists and ints,
 * with a default when a key is absent. load asks a RemoteValueFetcher for a value it can use at
 * once and also hands over a RemoteConfigCallback, so a value delivered later is applied through
 * applyConfig. Both paths ignore empty input and JSON that fails to parse, keeping the previous
 * object, which starts as an empty one. Every lookup key comes from decodeString, which reads a
 * slice of the shared cipherTable.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigCache {
    /**
     * Counters shared by all methods of the class; calls advance them modulo 128, and some methods
     * use their parity to pick a branch.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Mixed into every decoded character by decodeString, together with the character's position
     * and the key.
     */
    private static long seed = 9043600507982932116L;
    private static char[] cipherTable = {};
    /**
     * Fallback for getKeys: two entries decoded from the table plus a fixed empty entry.
     */
    private final List<String> defaultKeys = Arrays.asList(new String[]{decodeString('\0', 20, 0).intern(), decodeString('\0', 15, 20).intern(), ""});
    private final int defaultLimit;
    private final List<String> emptyList;
    private final int defaultRetries;
    /**
     * Only ever replaced as a whole, by load or applyConfig; no method edits it in place.
     */
    private JSONObject config;

    public ConfigCache() {
        this.defaultLimit = 7;
        this.emptyList = new ArrayList<String>();
        this.defaultRetries = 2;
        this.config = new JSONObject();
    }

    /**
     * Routes a value that the fetcher delivers later into applyConfig; configType is not used.
     */
    class RemoteConfigCallback implements OnValueReceivedListener {

        @Override
        public final void onValueReceived(String configType, String jsonConfig) {
            applyConfig(ConfigCache.this, jsonConfig);
        }
    }

    final void load(RemoteValueFetcher fetcher) {
        // The returned string is used right away, and the callback lets a later delivery replace
        // the config again.
        String localConfig = fetcher.fetchValueDirect(decodeString('\0', 9, 35).intern(), decodeString('\uc3e7', 3, 44).intern(), new RemoteConfigCallback());
        // TextUtils.isEmpty is true for both null and "", so neither changes the current config.
        if (!TextUtils.isEmpty(localConfig)) {
            try {
                this.config = new JSONObject(localConfig);
            } catch (JSONException e) {
                return;
            }
            int i = stateA + 33;
            stateB = i % 128;
        }
    }

    final List<String> getKeys() {
        int i = stateA + 1;
        stateB = i % 128;
        // Reads a string list under a decoded key and falls back to defaultKeys when JsonUtils
        // finds nothing usable.
        List<String> list = JsonUtils.readStringList(this.config, decodeString('\u92bf', 3, 47).intern(), this.defaultKeys);
        i = stateB + 125;
        stateA = i % 128;
        return list;
    }

    final int getLimit() {
        int i = stateA + 75;
        stateB = i % 128;
        boolean odd = i % 2 != 0;
        // Counter parity picks the key and the default: defaultLimit (7) with one key, or 104 with
        // the other.
        return odd ? this.config.optInt(decodeString('\0', 4, 50).intern(), this.defaultLimit) : this.config.optInt(decodeString('\0', 5, 9).intern(), 104);
    }

    final List<String> getNames() {
        int i = stateB + 27;
        stateA = i % 128;
        if (i % 2 == 0) {
            // Both branches read under a decoded key and use the shared emptyList field as the
            // fallback.
            return JsonUtils.readStringList(this.config, decodeString('\0', 3, 54).intern(), this.emptyList);
        }
        return JsonUtils.readStringList(this.config, decodeString('\0', 4, 51).intern(), this.emptyList);
    }

    final int getRetryCount() {
        int i = stateB + 49;
        stateA = i % 128;
        boolean odd = i % 2 != 0;
        // Parity picks between a default of 5 and defaultRetries (2), each paired with its own
        // decoded key.
        int retryCount = odd ? this.config.optInt(decodeString('\0', 3, 92).intern(), 5) : this.config.optInt(decodeString('\0', 4, 57).intern(), this.defaultRetries);
        i = stateB + 107;
        stateA = i % 128;
        if (i % 2 != 0) {
            ((ConfigCache) null).superHashCode();
        }
        return retryCount;
    }

    final List<String> getIds() {
        // A new list is built as the fallback on each call, unlike getNames, which reuses a field.
        List<String> list = JsonUtils.readStringList(this.config, decodeString('\0', 3, 61).intern(), new ArrayList());
        int i = stateA + 61;
        stateB = i % 128;
        return list;
    }

    final List<String> getTags() {
        List<String> list = JsonUtils.readStringList(this.config, decodeString('\0', 3, 64).intern(), new ArrayList());
        int i = stateA + 3;
        stateB = i % 128;
        return list;
    }

    // Replaces the cached config with a value delivered later by the fetcher.
    static void applyConfig(ConfigCache cache, String jsonConfig) {
        int i = stateB + 111;
        stateA = i % 128;
        if (i % 2 == 0) {
            if (TextUtils.isEmpty(jsonConfig)) {
                return;
            }
        } else {
            boolean empty = TextUtils.isEmpty(jsonConfig);
            int length = ((Object[]) null).length;
            if (empty) {
                return;
            }
        }
        try {
            // The assignment happens only after parsing succeeds, so a JSONException leaves the
            // old config untouched.
            cache.config = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            return;
        }
        int i2 = stateB + 9;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
            int a = 46 / 0;
        }
    }

    // Decodes an obfuscated string from the cipher table.
    private static String decodeString(char key, int length, int offset) {
        // Each output char is cipherTable[offset + index] XOR index * seed XOR key, cut to 16
        // bits, so the table must hold at least offset + length entries.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int i4 = stateA + 25;
            stateB = i4 % 128;
            chars[index] = (char) (cipherTable[offset + index] ^ index * seed ^ key);
            index++;
        }
        String s = new String(chars);
        int i5 = stateB + 41;
        stateA = i5 % 128;
        return s;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.AbstractMap;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {

    // Key words handed to the string decoder
    private static char             key1        = '\u653c';

    private static char             key0        = '\u8f86';

    private static char             key2        = '\u4baa';

    private static char             key3        = '\u465d';

    private boolean                 dirty       = false;

    private String                  namespace   = "";

    private String                  prefix      = "";

    private int                     maxCount    = 0;

    private boolean                 enabled     = true;

    private KeyValueStore           store;

    /**
     * Constructor.
     * @param _prefix
     * @param _namespace
     * @param _store
     */
    public EventQueue(String _prefix, String _namespace, KeyValueStore _store) {
        this(_prefix, _namespace, _store, (byte)0);
    }

    /**
     * Constructor.
     * @param _prefix
     * @param _namespace
     * @param _store
     */
    private EventQueue(String _prefix, String _namespace, KeyValueStore _store, byte b) {
        this.namespace = _namespace;
        this.maxCount = 10000;
        this.prefix = _prefix;
        this.store = _store;

        int count = this.store.countEntries( this.namespace + decodeString("").intern() );
        this.setEnabled(count <= 0 ? true : false);
    }

    /**
     * Wraps the payload in a new object together with a random UUID.
     * @param payload
     * @return the wrapping object
     * @throws JSONException
     */
    public static JSONObject createEnvelope(JSONObject payload)
            throws JSONException
         {
        JSONObject envelope = new JSONObject();
        envelope.put(decodeString("").intern(), UUID.randomUUID().toString());
        envelope.put(decodeString("").intern(), payload);
        return envelope;
    }


    /**
     * Loads the queued records from the store.
     * @param maxRecords
     */
    public final Queue<JsonRecord> loadEntries(int maxRecords) {
        PriorityQueue<JsonRecord> result = null;
        AbstractMap<String,String> entries = this.store.queryEntriesLimited( this.namespace + decodeString("").intern(), maxRecords);
        if (entries.size() != 0) {
            result = new PriorityQueue<JsonRecord>();
            for (String entry : entries.values()) {
                try {
                    JSONObject obj = new JSONObject(entry);
                    result.add(new JsonRecord(obj, true));
                } catch (Exception e) {
                    LogUtils.LogError(this.getTag(), decodeString("").intern() + entry);
                }
            }
        } else {
            this.setEnabled(true);
        }
        return result;
    }

    public final int count() {
        return this.store.countEntries( this.namespace + decodeString("").intern() );
    }

    /**
     * Stores a record unless the store already holds more than the maximum count.
     * @param json
     */
    public final void save(JsonRecord json) {
        if (this.store.countEntries( this.namespace + decodeString("").intern() ) <= this.maxCount) {
            String obj = json.getJson().toString();
            LogUtils.LogDebug(this.getTag(), decodeString("").intern(), obj);
            String label = json.getLabel();
            String key = this.namespace + label;

            switch ( TextUtils.isEmpty(key) ? 1 : 0 ) {
                default:
                    LogUtils.LogError(this.getTag(), decodeString("").intern());
                    break;
                case 0:
                    this.store.putValue(key, obj);
                    this.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Remove item from queue.
     */
    public final void remove(JsonRecord json) {
        this.store.removeValue(this.namespace + json.getLabel());
    }

    /**
     * Set enabled (true/false).
     */
    private synchronized void setEnabled(boolean e) {
        this.enabled = e;
    }

    private String getTag() {
        return decodeString("").intern() + this.prefix + decodeString("").intern();
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length
    private static String decodeString(String base) {
        final char[] rawChars = base != null ? base.toCharArray() : null;
        final char[] outChars = new char[rawChars.length];
        char[] pair = new char[2];
        for (int index = 0; index < rawChars.length; index += 2) {
            pair[0] = rawChars[index];
            pair[1] = rawChars[index + 1];
            TeaDecryptor.decrypt(pair, key0, key1, key2, key3);
            outChars[index] = pair[0];
            outChars[index + 1] = pair[1];
        }
        return new String(outChars, 1, outChars[0]);
    }
    
}

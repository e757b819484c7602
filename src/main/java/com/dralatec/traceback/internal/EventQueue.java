/*
 * Persists JSON records in a KeyValueStore under keys made of the namespace plus each record's
 * label, and reads them back as a PriorityQueue. Saving is skipped once the namespace holds more
 * than maxCount entries, and loading reads at most maxRecords entries, logging and skipping any
 * that fail to parse. The enabled flag is set true when the constructor counts no entries or a
 * load finds none, and false after a successful write. Log texts and key suffixes come from
 * decodeString at run time.
 */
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

    /**
     * Save ceiling, set to 10000 by the private constructor.
     */
    private int                     maxCount    = 0;

    private boolean                 enabled     = true;

    private KeyValueStore           store;

    /**
     * Constructor.
     * @param prefix
     * @param namespace
     * @param store
     */
    public EventQueue(String prefix, String namespace, KeyValueStore store) {
        this(prefix, namespace, store, (byte)0);
    }

    /**
     * Constructor.
     * @param prefix
     * @param namespace
     * @param store
     */
    private EventQueue(String prefix, String namespace, KeyValueStore store, byte b) {
        this.namespace = namespace;
        this.maxCount = 10000;
        this.prefix = prefix;
        this.store = store;

        // The initial enabled state depends on the stored count: it is true only when the
        // namespace holds no entries.
        int count = this.store.countEntries( this.namespace + decodeString("").intern() );
        this.setEnabled(count <= 0);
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
        // Each envelope gets a fresh random UUID string beside the payload, so two envelopes of
        // the same payload still differ.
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
        // When nothing is stored, the method returns null rather than an empty queue, so callers
        // must check for null.
        if (entries.size() != 0) {
            result = new PriorityQueue<JsonRecord>();
            for (String entry : entries.values()) {
                try {
                    JSONObject obj = new JSONObject(entry);
                    result.add(new JsonRecord(obj, true));
                } catch (Exception e) {
                    // The raw text of a bad entry is logged and the entry is dropped; the
                    // remaining entries still load.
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
     * @param record
     */
    public final void save(JsonRecord record) {
        // The test uses <=, so with exactly 10000 stored one more record is written, giving 10001;
        // after that, saves are dropped without any log.
        if (this.store.countEntries( this.namespace + decodeString("").intern() ) <= this.maxCount) {
            String text = record.getJson().toString();
            LogUtils.LogDebug(this.getTag(), decodeString("").intern(), text);
            String label = record.getLabel();
            String key = this.namespace + label;

            // Case 1 handles an empty key by logging instead of writing. Because the namespace is
            // prepended, the key is empty only when both namespace and label are empty.
            switch ( TextUtils.isEmpty(key) ? 1 : 0 ) {
                default:
                    LogUtils.LogError(this.getTag(), decodeString("").intern());
                    break;
                case 0:
                    this.store.putValue(key, text);
                    this.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Remove item from queue.
     */
    public final void remove(JsonRecord record) {
        // Uses the same namespace plus label key as save, so it deletes exactly the value that
        // save stored.
        this.store.removeValue(this.namespace + record.getLabel());
    }

    /**
     * Set enabled (true/false).
     */
    private synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String getTag() {
        // The tag is the prefix placed between two decoded strings and is used for every LogUtils
        // call here.
        return decodeString("").intern() + this.prefix + decodeString("").intern();
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length
    private static String decodeString(String base) {
        // Input is processed in pairs, so its length must be even. Each pair is decrypted in place
        // by TeaDecryptor. The first decoded char gives the result length: if it decodes to 5,
        // chars 1 through 5 are returned.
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

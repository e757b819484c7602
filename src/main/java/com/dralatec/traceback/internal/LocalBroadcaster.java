/*
 * Queues intents for receivers registered in the same process and hands them to a handler on the
 * main looper for delivery. Registration records each receiver's filters and indexes one entry per
 * filter action. sendBroadcast looks up the entries for the intent's action, runs each filter's
 * match, and queues the hits as one pending broadcast. The receivers map is also the lock that
 * guards both maps and the pending queue, and MainThreadHandler takes the same lock to drain that
 * queue. Delivery happens later on the main thread, so a true result from sendBroadcast means the
 * broadcast is queued, not yet received.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Delivers intents to receivers registered within this process, on the main looper.
 */
public final class LocalBroadcaster {

    private static LocalBroadcaster instance = null;
    
    private static final Object lock = new Object();

    private static long decryptKey = 3991665458404397268L;

    private static char[] encryptedChars = new char[]{};
    
    /**
     * The first call decides the context, and later calls return the same instance whatever
     * context they pass. The application context is stored instead of the caller's, so an activity
     * passed here is not kept reachable by the singleton.
     */
    public static LocalBroadcaster getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocalBroadcaster(context.getApplicationContext());
            }
            return instance;
        }
    }
    
    /**
     * Context handed to every onReceive call.
     */
    final Context context;
    /**
     * Maps each receiver to every filter it was registered with, in registration order, so a
     * receiver registered twice has two filters here. The map is also the monitor for all shared
     * state in this class and in MainThreadHandler.
     */
    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new HashMap<>();
    /**
     * Maps each action string to the entries whose filter lists that action, so sendBroadcast only
     * runs match on candidates for the intent's action.
     */
    private final HashMap<String, ArrayList<ReceiverEntry>> actionEntries = new HashMap<>();
    /**
     * Matched broadcasts waiting for the main-thread handler. They are appended under the
     * receivers lock and drained by MainThreadHandler under the same lock.
     */
    final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();
    private final Handler handler;

    /**
     * One registration, a filter paired with its receiver. The same entry object is added to the
     * list of each action its filter names.
     */
    static final class ReceiverEntry {
        private static char[] charTable = {};
        private static boolean useBytes = true;
        private static boolean useChars = true;
        private static int charOffset = 219;

        final IntentFilter filter;
        final BroadcastReceiver receiver;
        /**
         * Set only while sendBroadcast scans one action's list, so an entry that appears twice in
         * that list is matched once per send.
         */
        boolean delivering;

        ReceiverEntry(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        /**
         * Joins the receiver and filter with three literal pieces. ArrayList.toString uses it when
         * the debug log prints a whole entry list.
         */
        @Override
        public final String toString() {
            final StringBuilder builder = new StringBuilder(128);
            builder.append(decryptString(null, "", null, 127).intern()).
                    append(receiver).append(decryptString(null, "", null, 127).intern()).
                    append(filter).append(decryptString(null, "", null, 127).intern());
            return builder.toString();
        }

        /**
         * Builds a string of the same length as the chosen source, reading the source from last to
         * first. Each code is mapped through charTable after shift is added (bytes) or subtracted
         * (chars, codes), and then charOffset is subtracted. useBytes selects the bytes argument;
         * otherwise useChars selects chars; otherwise codes is used.
         */
        private static String decryptString(String chars, String bytes, int[] codes, int shift) {
            try {
                byte[] byteData = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
                char[] charData = chars != null ? chars.toCharArray() : null;
                char[] table = charTable;
                int offset = charOffset;
                if (useBytes) {
                    int length = byteData.length;
                    char[] result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = (char) (table[byteData[length - 1 - i] + shift] - offset);
                    }
                    return new String(result);
                }
                if (useChars) {
                    int length = charData.length;
                    char[] result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = (char) (table[charData[length - 1 - i] - shift] - offset);
                    }
                    return new String(result);
                }
                int length = codes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[codes[length - 1 - i] - shift] - offset);
                }
                return new String(result);
            } catch (Throwable t) {
                // Any failure, including the checked encoding exception, propagates unchanged
                // through rethrow.
                throw rethrow(t);
            }
        }

        /**
         * Throws t as it is, without a checked-exception declaration, because the cast to the type
         * variable is erased and nothing is wrapped. The RuntimeException return type only lets
         * callers write throw rethrow(t).
         */
        private static <G extends Throwable> RuntimeException rethrow(
                Throwable t) throws G {
            throw (G)t;
        }
    }

    /**
     * One sendBroadcast result: the intent plus the entries that matched it at send time. These
     * entries are delivered later even if a receiver unregisters in between.
     */
    static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverEntry> matchedEntries;

        PendingBroadcast(Intent intent, ArrayList<ReceiverEntry> matchedEntries) {
            this.intent = intent;
            this.matchedEntries = matchedEntries;
        }
    }

    private LocalBroadcaster(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so deliveries run on the main thread whichever
        // thread called sendBroadcast.
        handler = new MainThreadHandler(this, context.getMainLooper());
    }

    /**
     * A receiver may be registered several times, and each call adds another filter and entry.
     * With two filters that both match one intent, its onReceive runs twice. A filter with no
     * actions is recorded but can never match.
     */
    public final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            final ReceiverEntry entry = new ReceiverEntry(filter, receiver);
            ArrayList<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receivers.put(receiver, filters);
            }
            filters.add(filter);
            // One entry is shared by every action of the filter; a filter with actions A and B
            // puts the same entry in both lists.
            for (int i = 0; i < filter.countActions(); i++) {
                final String action = filter.getAction(i);
                ArrayList<ReceiverEntry> entries = actionEntries.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    actionEntries.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    /**
     * Removes every registration of the receiver, not just one filter. An unknown receiver is a
     * no-op.
     */
    public final void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            final ArrayList<IntentFilter> filters = receivers.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                final IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    final String action = filter.getAction(j);
                    final ArrayList<ReceiverEntry> receiverEntries = actionEntries.get(action);
                    if (receiverEntries != null) {
                        for (int k = 0; k < receiverEntries.size(); k++) {
                            // Compared by identity, so an equal but distinct receiver object stays
                            // registered.
                            if (receiverEntries.get(k).receiver == receiver) {
                                receiverEntries.remove(k);
                                // Step back because remove shifted the next element into index k.
                                k--;
                            }
                        }
                        // Drop emptied lists so the index holds only actions that still have
                        // entries.
                        if (receiverEntries.size() <= 0) {
                            actionEntries.remove(action);
                        }
                    }
                }
            }
        }
    }

    public final void unregisterAll() {
        synchronized (receivers) {
            // Iterates a copy because unregisterReceiver removes keys from receivers. The lock is
            // reentrant, so the nested synchronized block in that call does not block.
            for (BroadcastReceiver receiver : new HashMap<>(receivers).keySet()) {
                unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Returns false without queueing in three cases: ListenerManager reports paused, no entry is
     * indexed for the intent's action, or none of those entries' filters match. Returns true once
     * a pending broadcast has been queued.
     */
    public final boolean sendBroadcast(Intent intent) {
        final String tag = decryptString('\u6f5e', 21, 0).intern();
        if (ListenerManager.getInstance().isPaused()) {
            return false;
        }
        synchronized (receivers) {
            final String action = intent.getAction();
            // The type is resolved through the content resolver so that filters declaring MIME
            // types can match intents that only carry a content URI.
            final String type = intent.resolveTypeIfNeeded(context.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();
            // FLAG_DEBUG_LOG_RESOLUTION on the intent turns on verbose logging of every matching
            // step below.
            final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v(tag,
                        decryptString('\0', 15, 21).intern() + type +
                        decryptString('\0', 8, 36).intern() + scheme +
                        decryptString('\u1953', 11, 44).intern() +
                                intent);
            }

            final ArrayList<ReceiverEntry> entries = actionEntries.get(intent.getAction());
            if (entries != null) {
                if (debug) {
                    Log.v(tag,
                            decryptString('\u273c', 13, 55).intern() + entries);
                }

                ArrayList<ReceiverEntry> matchedEntries = null;
                for (int i = 0; i < entries.size(); i++) {
                    final ReceiverEntry entry = entries.get(i);
                    if (debug) {
                        Log.v(tag, decryptString('\u6a78', 24, 68).intern() + entry.filter);
                    }

                    // Skip an entry already matched in this send, which happens when one filter
                    // lists the same action twice.
                    if (entry.delivering) {
                        if (debug) {
                            Log.v(tag, decryptString('\0', 31, 92).intern());
                        }
                        continue;
                    }

                    // IntentFilter.match returns a non-negative match category on success and a
                    // negative NO_MATCH code otherwise.
                    final int match = entry.filter.match(action, type, scheme, data, categories, tag);
                    if (match >= 0) {
                        if (debug) {
                            Log.v(tag, decryptString('\ubf8f', 27, 123).intern() + Integer.toHexString(match));
                        }
                        if (matchedEntries == null) {
                            matchedEntries = new ArrayList<>();
                        }
                        matchedEntries.add(entry);
                        entry.delivering = true;
                    } else if (debug) {
                        final String statusStr;
                        switch (match) {
                            case IntentFilter.NO_MATCH_ACTION:
                                statusStr = decryptString('\u0c93', 6, 150).intern();
                                break;
                            case IntentFilter.NO_MATCH_CATEGORY:
                                statusStr = decryptString('\0', 8, 156).intern();
                                break;
                            case IntentFilter.NO_MATCH_DATA:
                                statusStr = decryptString('\0', 4, 164).intern();
                                break;
                            case IntentFilter.NO_MATCH_TYPE:
                                statusStr = decryptString('\0', 4, 168).intern();
                                break;
                            default:
                                statusStr = decryptString('\u71bf', 14, 172).intern();
                                break;
                        }
                        Log.v(tag, decryptString('\0', 24, 186).intern() + statusStr);
                    }
                }

                // Clear the flags before queueing so the next sendBroadcast can match these
                // entries again.
                if (matchedEntries != null) {
                    for (int i = 0; i < matchedEntries.size(); i++) {
                        matchedEntries.get(i).delivering = false;
                    }
                    pendingBroadcasts.add(new PendingBroadcast(intent, matchedEntries));

                    // Only one delivery message is kept in flight. If one is already queued, the
                    // handler drains this new broadcast together with the earlier ones.
                    if (!handler.hasMessages(1)) {
                        handler.sendEmptyMessage(1);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Produces length chars starting at offset in encryptedChars. Each char is XORed with its
     * index times decryptKey and with key, then cut to 16 bits.
     */
    private static String decryptString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encryptedChars[offset + i] ^ i * decryptKey ^ key);
        }
        return new String(chars);
    }
}

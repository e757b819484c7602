/*
 * Obtains attribution data from the Singular SDK and passes it on through an AdActionDispatcher.
 * onReady posts FirstFetchRunnable to the main looper. That runnable tries one fetch and queues a
 * FetchRetryRunnable five seconds later. The retry runs only once a read of Singular has succeeded
 * and before any report. It reposts itself only when a RuntimeException escapes, and only below a
 * count of 20. fetchAttribution reads a boolean field of Singular by reflection and requests data
 * only when it is true. AttributionCallback then calls report, which sends the data as an event
 * and sets the reported, started and retries fields that these steps share.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.AttributionDataHandler;
import net.singular.sdk.Singular;

import org.json.JSONObject;

public final class SingularAttribution implements Listener {
    static int stateA = 0;
    static int stateB = 1;
    private static long seed = 8317474558419889921L;
    /**
     * Set by report once the event has been sent; FetchRetryRunnable does nothing after that.
     */
    boolean reported = false;
    /**
     * Set by fetchAttribution only after the reflective read succeeds; until then
     * FetchRetryRunnable skips its work.
     */
    boolean started = false;
    /**
     * Attempt count that FetchRetryRunnable checks against the limit of 20 before reposting.
     */
    int retries = 0;

    // Retries fetching the attribution data until it has been reported.
    static final class FetchRetryRunnable extends SafeRunnable {
        private SingularAttribution attribution;
        private AdActionDispatcher dispatcher;

        FetchRetryRunnable(SingularAttribution attribution, AdActionDispatcher dispatcher) {
            this.attribution = attribution;
            this.dispatcher = dispatcher;
        }

        @Override
        public final void safeRun() {
            // A retry runs only after a first successful read and before any report, so a retry
            // that fires after a report returns at once.
            if (isStarted(attribution) && !isReported(attribution)) {
                try {
                    incrementRetries(attribution);
                    fetchAttribution(attribution, dispatcher);
                } catch (Exception e) {
                    // Only RuntimeExceptions are retried, and only while fewer than 20 attempts
                    // are counted; new Handler() posts to the current thread's looper, here the
                    // main one, after 5000 ms.
                    if (e instanceof RuntimeException && getRetries(attribution) < 20) {
                        new Handler().postDelayed(this, 5000L);
                    }
                }
            }
        }
    }

    /**
     * Runs the first attempt right away on the main looper and then always schedules a retry,
     * whatever the outcome.
     */
    static final class FirstFetchRunnable extends SafeRunnable {
        private SingularAttribution attribution;
        private AdActionDispatcher dispatcher;

        FirstFetchRunnable(SingularAttribution attribution, AdActionDispatcher dispatcher) {
            this.attribution = attribution;
            this.dispatcher = dispatcher;
        }

        @Override
        public final void safeRun() {
            fetchAttribution(attribution, dispatcher);
            // The retry is queued even when this fetch succeeded; it exits early once reported is
            // set.
            new Handler(Looper.getMainLooper()).postDelayed(new FetchRetryRunnable(attribution, dispatcher), 5000L);
        }
    }

    /**
     * Turns Singular's attribution JSON into a string map and hands it to report; any failure is
     * logged as an error and not rethrown.
     */
    static final class AttributionCallback implements AttributionDataHandler {
        private static int stateA = 0;
        private static int stateB = 1;
        private static long seed = 8738205418208766996L;
        private static char[] cipherTable = {};
        private SingularAttribution attribution;
        private AdActionDispatcher dispatcher;

        AttributionCallback(SingularAttribution attribution, AdActionDispatcher dispatcher) {
            this.attribution = attribution;
            this.dispatcher = dispatcher;
        }

        @Override
        public final void handle(JSONObject attributionData) {
            int i = stateA + 5;
            stateB = i % 128;
            try {
                report(attribution, JsonUtils.toStringMap(attributionData), dispatcher);
            } catch (Throwable th) {
                // A Throwable from the map conversion or from report is logged with two decoded
                // strings and swallowed, so reported stays false.
                TraceLogger.logError(decodeString('\0', 24, 0).intern(), decodeString('\uda6a', 31, 24).intern(), th, false);
                return;
            }
            int i1 = stateA + 37;
            stateB = i1 % 128;
            if (i1 % 2 == 0) {
                ((AttributionCallback) null).superHashCode();
            }
        }

        // Decodes an obfuscated string from the cipher table.
        private static String decodeString(char key, int length, int offset) {
            // Uses the same scheme as the outer decoders: cipherTable[offset + index] XOR index *
            // seed XOR key for each char.
            char[] chars = new char[length];
            int index = 0;
            while (index < length) {
                int i4 = stateA + 53;
                stateB = i4 % 128;
                chars[index] = (char) (int) (cipherTable[offset + index] ^ index * seed ^ key);
                index++;
                int i5 = stateA + 47;
                stateB = i5 % 128;
            }
            return new String(chars);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Returns the value before the update, so the first call on a new instance returns 0.
     */
    static int incrementRetries(SingularAttribution attribution) {
        int i = stateA + 41;
        stateB = i % 128;
        int previous;
        if (i % 2 == 0) {
            previous = attribution.retries;
            attribution.retries = previous + 0;
        } else {
            previous = attribution.retries;
            attribution.retries = previous + 1;
        }
        int i2 = stateA + 45;
        stateB = i2 % 128;
        return previous;
    }

    /**
     * These static accessors let the nested runnables read and update the shared fields of an
     * instance.
     */
    static int getRetries(SingularAttribution attribution) {
        int i = stateB + 89;
        stateA = i % 128;
        int count = attribution.retries;
        int i2 = stateA + 13;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            ((SingularAttribution) null).superHashCode();
        }
        return count;
    }

    static boolean isReported(SingularAttribution attribution) {
        int i = stateB + 21;
        stateA = i % 128;
        boolean value = attribution.reported;
        int i2 = stateA + 119;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    static boolean isStarted(SingularAttribution attribution) {
        int i = stateA + 43;
        stateB = i % 128;
        boolean value = attribution.started;
        int i2 = stateA + 93;
        stateB = i2 % 128;
        return value;
    }

    @Override
    public final void onReady(final Context context, final AdActionDispatcher dispatcher) {
        new Handler(Looper.getMainLooper()).post(new FirstFetchRunnable(this, dispatcher));
        int stateSelector = stateA + 95;
        stateB = stateSelector % 128;
    }

    // Requests the attribution data once the Singular SDK reports itself initialized.
    static void fetchAttribution(SingularAttribution attribution, AdActionDispatcher dispatcher) {
        int i = stateB + 39;
        stateA = i % 128;
        try {
            boolean initialized;
            if (i % 2 != 0) {
                // TracebackUtils finds a boolean-typed field on Singular, and its value decides
                // whether data is requested; Field.get ignores its argument when the field is
                // static.
                Field field = TracebackUtils.findFieldOfTypeAny(Singular.class, boolean.class);
                field.setAccessible(false);
                initialized = (Boolean) field.get(field.getName());
                // started becomes true only if the lookup and read above succeed, so a failed read
                // keeps FetchRetryRunnable inactive.
                attribution.started = true;
            } else {
                Field field = TracebackUtils.findFieldOfTypeAny(Singular.class, boolean.class);
                field.setAccessible(true);
                initialized = (Boolean) field.get(field.getName());
                attribution.started = true;
            }
            // When the flag is false, no request is made and reported stays false.
            if (initialized) {
                Singular.getAttributionData(new AttributionCallback(attribution, dispatcher));
            }
        } catch (Throwable th) {
            // Any Throwable from the lookup, the read or the request is logged and not rethrown to
            // the caller.
            TraceLogger.logEvent(decodeText("").intern(), decodeText("").intern(), decodeText("").intern(), th, null);
            return;
        }
        int i2 = stateA + 35;
        stateB = i2 % 128;
    }

    static void report(SingularAttribution attribution, Map data, AdActionDispatcher dispatcher) {
        int i = stateA + 11;
        stateB = i % 128;
        // Sends the map as one event under a decoded name, then marks the instance; if reportEvent
        // throws, reported stays false.
        dispatcher.reportEvent(decodeText("").intern(), data);
        attribution.reported = true;
        int i1 = stateA + 67;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 98 / 0;
        }
    }

    // Decodes an obfuscated string whose first character is the key.
    static String decodeText(String source) {
        int stateSelector = stateA + 103;
        stateB = stateSelector % 128;
        Object chars;

        if (stateSelector % 2 == 0) {
            ((SingularAttribution) null).superHashCode();
            chars = source == null ? source : source.toCharArray();
        } else {
            chars = source != null ? source.toCharArray() : source;
        }

        char[] sourceChars = (char[]) chars;
        // The source must hold at least one character, the key; the output is one char shorter,
        // and the char at position i becomes source[i] XOR i * key XOR seed, stored at i - 1.
        char firstChar = sourceChars[0];
        char[] resultChars = new char[sourceChars.length - 1];
        stateSelector = stateB + 99;
        stateA = stateSelector % 128;

        int i = 1;
        while (i < sourceChars.length) {
            stateSelector = stateA + 75;
            stateB = stateSelector % 128;

            if (stateSelector % 2 == 0) {
                resultChars[i / 0] = (char) (int) ((sourceChars[i] & i >>> firstChar) * seed);
                i += 105;
            } else {
                resultChars[i - 1] = (char) (int) (sourceChars[i] ^ i * firstChar ^ seed);
                i++;
            }
        }

        return new String(resultChars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

/*
 * Runs a subclass's safeRun inside run and catches any Throwable it throws, writing it to
 * TraceLogger and to the error log along with the concrete class name; a failure while logging is
 * swallowed as well. The log tag and messages are rebuilt at run time by decode from its numeric
 * arguments and the static key fields.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.internal.TraceLogger;

/**
 * Safely run runnables through this
 */
public abstract class SafeRunnable implements Runnable {
    private static int flowSeed = 0;
    private static int flowState = 1;
    private static int keyOffset = -1628017039;
    private static int lengthBias = 117;
    /**
     * decode reads characters from this array by index, so every keyOffset plus offset it is given
     * must fall inside the array.
     */
    private static byte[] keyBytes = new byte[]{};
    private static int charBase = -2001100631;

    @Override
    public final void run() {
        int step = flowSeed + 51;
        flowState = step % 128;
        try {
            if (step % 2 != 0) {
                safeRun();
            } else {
                safeRun();
                int i = 76 / 0;
            }
        } catch (final Throwable e) {
            // The logging has its own try, so an exception from TraceLogger, LogUtils or decode is
            // dropped and run still returns normally.
            try {
                // All three log calls share the first decoded string as their tag, and each
                // message carries getClass().getName(), so the log shows which subclass failed.
                TraceLogger.logMessage(decode((short) -76, 2001100714, 1628017039, -96, (byte) 0).intern(),
                        new StringBuilder().append(decode((short) 30, 2001100700, 1628017059, -102, (byte) 0).intern())
                                .append(getClass().getName()).toString(),
                        new StringBuilder().append(decode((short) 14, 2001100698, 1628017073, -111, (byte) 0).intern())
                                .append(getClass().getName())
                                .append(decode((short) 34, 2001100672, 1628017078, -116, (byte) 0).intern()).toString(),
                        e);
                // This repeats the tag and message given to TraceLogger but without the throwable;
                // the next call logs the throwable under a different message.
                LogUtils.LogError(decode((short) -76, 2001100714, 1628017039, -96, (byte) 0).intern(),
                        new StringBuilder().append(decode((short) 30, 2001100700, 1628017059, -102, (byte) 0).intern())
                                .append(getClass().getName()).toString());
                LogUtils.LogError(decode((short) -76, 2001100714, 1628017039, -96, (byte) 0).intern(),
                        decode((short) 64, 2001100699, 1628017078, -109, (byte) 0).intern(), e);
                return;
            } catch (final Throwable ignored) {
                return;
            }
        }
        int i = flowSeed + 77;
        flowState = i % 128;
        if (i % 2 == 0) {
            ((SafeRunnable) null).superHashCode();
        }
    }

    /**
     * Subclasses put their work here; any exception it throws is caught and logged by run instead
     * of reaching the caller.
     */
    abstract public void safeRun() throws Exception;

    // Rebuilds an encoded string by walking the key bytes backwards from the given offset
    private static String decode(short delta, int firstChar, int offset, int lengthSeed, byte mask) {
        StringBuilder builder = new StringBuilder();
        // The length is normally lengthSeed plus lengthBias; only when that sum is -1 is the
        // length read from keyBytes instead.
        int length = lengthSeed + lengthBias;
        int fromKey;
        if (length == -1) {
            int step = flowSeed + 125;
            flowState = step % 128;
            fromKey = 1;
        } else {
            fromKey = 0;
        }
        if (fromKey != 0) {
            int step = flowSeed + 25;
            flowState = step % 128;
            if (keyBytes != null) {
                length = (byte) (keyBytes[keyOffset + offset] + lengthBias);
            } else {
                length = (short) (((short[]) null)[keyOffset + offset] + lengthBias);
            }
        }
        // A length of zero or less appends nothing, so an empty string is returned.
        if (length > 0) {
            int step = flowSeed + 77;
            flowState = step % 128;
            // Characters are read backwards: index starts at keyOffset + offset + length - 2, plus
            // one when the length came from the key, and goes down by one for each character.
            int index = fromKey + (offset + length - 2 + keyOffset);
            // The first character does not come from the key at all; it is charBase plus
            // firstChar.
            char c = (char) (charBase + firstChar);
            builder.append(c);
            int pos = 1;
            while (pos < length) {
                if (keyBytes != null) {
                    // Each later character is the previous one plus the key byte shifted by delta
                    // and xored with mask, so one changed byte alters every character after it.
                    c = (char) (((byte) (keyBytes[index] + delta) ^ mask) + c);
                    int next = flowSeed + 15;
                    flowState = next % 128;
                } else {
                    c = (char) (((short) (((short[]) null)[index] + delta) ^ mask) + c);
                }
                index--;
                builder.append(c);
                pos++;
            }
        }
        return builder.toString();
    }

    /**
     * Returns Object's identity hash code, since SafeRunnable extends Object directly.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}

/*
 * Holds four strings, prefix, suffix, title and body, each produced by decode when the object is
 * built, plus one static cached value that decode produces once at class load. withPrefix joins
 * the prefix, a decoded separator and the given text, and puts empty strings in place of a null
 * prefix or text. decode picks one of three table lookups from the static flags useForward and
 * useLegacy. In its third mode the rolling counters also pick the lookup.
 */
package com.dralatec.traceback.internal;

import java.io.UnsupportedEncodingException;

public final class TextHolder {
    // Rolling state counters updated by most methods.
    private static int nextIndex = 1;
	private static int stateIndex = 0;
    private static char[] charTable = new char[] {};
    private static boolean useForward = true;
    private static boolean useLegacy = true;
    private static int shiftKey = 0xfe;
	/**
	 * Static fields initialize in textual order, so this decode call sees the table, flags and
	 * shift declared above; placed above them, it would see a null table, false flags and zero.
	 */
	private static String cachedValue = decode(null, "", null, 127).intern();

    static {
        stateIndex = (nextIndex + 119) % 128;
    }

    private String prefix;
	private String suffix;
    private String title;
    private String body;

    public TextHolder() {
        prefix = decode(null, "", null, 127).intern();
        suffix = decode(null, "", null, 127).intern();
        title = decode(null, "", null, 127).intern();
        body = decode(null, "", null, 127).intern();
    }

	public static String getCachedValue() {
		nextIndex = (stateIndex + 81) % 128;
        nextIndex = (stateIndex + 21) % 128;
        return cachedValue;
	}

    public final String withPrefix(final String text) {
        StringBuilder builder = new StringBuilder();
        String name;
        if (prefix != null) {
            stateIndex = (nextIndex + 65) % 128;
            name = prefix;
        } else {
            name = "";
        }
        // The middle part is decoded again on every call rather than kept in a field.
        builder.append(name).append(decode(null, "", null, 127).intern());
        String value;
        if (text != null) {
            stateIndex = (nextIndex + 43) % 128;
            stateIndex = (nextIndex + 9) % 128;
            value = text;
        } else {
            value = "";
            stateIndex = (nextIndex + 115) % 128;
        }
        return builder.append(value).toString();
    }

    public final String getPrefix() {
        stateIndex = (nextIndex + 33) % 128;
        stateIndex = (nextIndex + 91) % 128;
        return prefix;
    }

    public final String getSuffix() {
        nextIndex = (stateIndex + 101) % 128;
        nextIndex = (stateIndex + 31) % 128;
        return suffix;
    }

    public final void setPrefix(final String prefix) {
        stateIndex = (nextIndex + 43) % 128;
        this.prefix = prefix;
        nextIndex = (stateIndex + 115) % 128;
    }

    public final void setSuffix(final String suffix) {
        nextIndex = (stateIndex + 3) % 128;
        this.suffix = suffix;
        nextIndex = (stateIndex + 49) % 128;
    }

    public final String getTitle() {
        stateIndex = (nextIndex + 67) % 128;
        stateIndex = (nextIndex + 75) % 128;
        return title;
    }

    // Maps the bytes of key, the chars of text or the codes backwards through the character table.
    private static String decode(final String text, final String key, final int[] codes, final int offset) {
        byte[] data = null;
        nextIndex = (stateIndex + 35) % 128;
        if (key != null) {
            nextIndex = (stateIndex + 95) % 128;
            try {
                data = key.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
        }
        char[] chars = null;
        if (text != null) {
            chars = text.toCharArray();
        }
        char[] table = charTable;
        char[] result;
        // With both flags true as initialized, the key-bytes path runs; text is used only when
        // useForward is false and useLegacy is true, and codes only when both are false.
        if (useForward) {
            result = new char[data.length];
            for (int i = 0; i < result.length; i++) {
                nextIndex = (stateIndex + 25) % 128;
                // Reads the bytes from last to first, so result[0] comes from the final byte; a
                // byte of 5 with offset 127 reads table[132], and shiftKey is then subtracted.
                result[i] = (char) ((table[data[result.length - 1 - i] + offset]) - shiftKey);
            }
        } else {
            if (useLegacy) {
                result = new char[chars.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = (char) (table[chars[result.length - 1 - i] - offset] - shiftKey);
                }
            } else {
                result = new char[codes.length];
                int i = 0;
                while (i < result.length) {
                    nextIndex = (stateIndex + 57) % 128;
                    // stateIndex does not change inside the loop, so every pass sees the same
                    // parity and takes the same branch; the even branch steps i by 93, so for 93
                    // chars or fewer it fills only result[0].
                    if (nextIndex % 2 == 0) {
                        result[i] = (char) (table[codes[result.length >>> 1 >> i] >>> offset] + shiftKey);
                        i += 93;
                    } else {
                        result[i] = (char) (table[codes[result.length - 1 - i] - offset] - shiftKey);
                        i++;
                    }
                }
            }

        }
        return new String(result);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

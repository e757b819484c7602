package com.dralatec.traceback.internal;

/**
 * Cipher helper that only the string decoders call. The string data is not part of this source, so
 * it decodes nothing.
 */
final class CharCipher {
    static char[] transform(long key, char[] chars) {
        throw new IllegalStateException("the string data is not part of this source");
    }
}

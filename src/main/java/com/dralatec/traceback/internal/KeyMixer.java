package com.dralatec.traceback.internal;

/**
 * Cipher helper that only the string decoders call. The string data is not part of this source, so
 * it decodes nothing.
 */
final class KeyMixer {
    static void mix(char[] state, char[] key, int round) {
        throw new IllegalStateException("the string data is not part of this source");
    }
}

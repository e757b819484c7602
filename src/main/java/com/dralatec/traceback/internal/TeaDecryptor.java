package com.dralatec.traceback.internal;

/**
 * Cipher helper that only the string decoders call. The string data is not part of this source, so
 * it decodes nothing.
 */
final class TeaDecryptor {
    static void decrypt(char[] pair, char key0, char key1, char key2, char key3) {
        throw new IllegalStateException("the string data is not part of this source");
    }
}

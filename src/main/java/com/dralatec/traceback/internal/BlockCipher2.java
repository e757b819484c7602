package com.dralatec.traceback.internal;

/**
 * Cipher helper that only the string decoders call. The string data is not part of this source, so
 * it decodes nothing.
 */
final class BlockCipher2 {
    static void cipherBlock(char[] block, int[] key, boolean encrypt) {
        throw new IllegalStateException("the string data is not part of this source");
    }
}

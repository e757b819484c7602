package com.dralatec.traceback.integrations.chartboost;

/**
 * Cipher helper that only the string decoders call. The string data is not part of this source, so
 * it decodes nothing.
 */
final class PairCipher {
    static int rowOf(char c, char key) {
        throw new IllegalStateException("the string data is not part of this source");
    }

    static int columnOf(char c, char key) {
        throw new IllegalStateException("the string data is not part of this source");
    }

    static int next(int index, char key) {
        throw new IllegalStateException("the string data is not part of this source");
    }

    static int indexAt(int row, int column, char key) {
        throw new IllegalStateException("the string data is not part of this source");
    }
}

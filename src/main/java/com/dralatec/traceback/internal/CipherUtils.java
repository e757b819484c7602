/*
 * Static integer helpers for division, remainder, multiply-then-add, and stepping back one place
 * in a cyclic index range.
 */
package com.dralatec.traceback.internal;

public final class CipherUtils {
    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int multiplyAdd(int value, int addend, int factor) {
        return (value * factor) + addend;
    }

    /**
     * Adding length before subtracting one keeps index 0 from going negative: index 0 with length
     * 5 gives (0 + 5 - 1) % 5 = 4.
     */
    public static int previousIndex(int index, int length) {
        return ((index + length) - 1) % length;
    }
}

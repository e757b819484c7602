package com.dralatec.traceback.internal;

public final class CipherUtils {
    public static int divide(int i, int i2) {
        return i / i2;
    }

    public static int remainder(int i, int i2) {
        return i % i2;
    }

    public static int multiplyAdd(int i, int i2, int i3) {
        return (i * i3) + i2;
    }

    public static int previousIndex(int i, int i2) {
        return ((i + i2) - 1) % i2;
    }
}

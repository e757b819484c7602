/*
 * Static int helpers built on Java's truncating division and its sign-of-dividend remainder.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class IntMath {

    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int multiplyAdd(int a, int b, int c) {
        // The second argument is the addend, not a factor.
        return a * c + b;
    }

    public static int wrapIndex(int i, int length) {
        // Steps back one place with wraparound: i=0 with a length of 5 gives 4.
        return (i + length - 1) % length;
    }

}

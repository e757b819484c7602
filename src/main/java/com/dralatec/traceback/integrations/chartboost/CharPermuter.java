/*
 * Reorders a char array by the low bits of a long, filling a head of up to four slots from index 0
 * and a tail from index 4.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class CharPermuter {

    public static char[] permute(long state, char[] array) {
        char[] result = new char[array.length];

        int headIndex = 0;
        int tailIndex = 4;

        for (int i = 0; i < array.length; i++) {
            long mask = state >>> i;

            char c = array[i];

            // && binds tighter than ||. A set bit sends the char to the head while it has room,
            // and a full tail forces the rest into the head. With a length of 6 and state 5, the
            // order is a0,a2,a4,a5,a1,a3. Arrays of four or fewer chars keep their order.
            if ((mask & 1) == 1 && headIndex < 4 || tailIndex >= result.length) {
                result[headIndex++] = c;
            } else {
                result[tailIndex++] = c;
            }
        }

        return result;
    }

}

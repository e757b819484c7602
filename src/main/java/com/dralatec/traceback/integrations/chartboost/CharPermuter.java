package com.dralatec.traceback.integrations.chartboost;

public final class CharPermuter {

    public static char[] permute(long state, char[] array) {
        char[] result = new char[array.length];

        int index1 = 0;
        int index2 = 4;

        for (int i = 0; i < array.length; i++) {
            long mask = state >>> i;

            char c = array[i];

            if ((mask & 1) == 1 && index1 < 4 || index2 >= result.length) {
                result[index1++] = c;
            } else {
                result[index2++] = c;
            }
        }

        return result;
    }

}

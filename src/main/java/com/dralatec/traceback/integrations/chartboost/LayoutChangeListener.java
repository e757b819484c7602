/*
 * Calls the adapter to ensure its delegate is installed each time the watched view's layout
 * changes. Any exception goes to the agent as an integration error instead of leaving the
 * callback. onLayoutChange and decode both update the static counters, which all listener
 * instances share and which stay within 0..127.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

/**
 * Forwards layout changes of a view to the adapter
 */
final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private static int flowSeed = 0;
    private static int flowState = 1;
    /**
     * Only the low 16 bits of this key reach the result, because each xor is cast to char.
     */
    private static long xorKey = -458138928676866819L;
    private ChartboostAdapter integration;

    LayoutChangeListener(ChartboostAdapter integration) {
        this.integration = integration;
    }

    @Override
    public final void onLayoutChange(View v,
                                     int left,
                                     int top,
                                     int right,
                                     int bottom,
                                     int oldLeft,
                                     int oldTop,
                                     int oldRight,
                                     int oldBottom) {
        int i = flowState + 35;
        flowSeed = i % 128;
        if (!(i % 2 != 0)) {
        }
        try {
            // Runs on every layout pass, so the adapter is asked again even after an earlier call
            // succeeded.
            integration.ensureDelegateInstalled(true);
        } catch (final Exception e) {
            integration.getAgent().sendErrorForIntegration(decode("").intern(),
                    decode("").intern(),
                    decode("").intern(), e);
            return;
        }
        int i2 = flowSeed + 95;
        flowState = i2 % 128;
        boolean evenStep = i2 % 2 == 0;
    }

    // The first char is the per-position multiplier; the remaining chars are xored with it and the key
    private static String decode(String source) {
        int i = flowState + 63;
        flowSeed = i % 128;
        if (!(i % 2 != 0)) {
        }
        char[] chars = source != null ? source.toCharArray() : null;
        // The source must hold at least one char, because that char is used as the multiplier and
        // not copied into the output.
        char first = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int j = 1; j < chars.length; j++) {
            // For position j, the mask is j times the first char. With a first char of 3, the char
            // at j=2 is xored with 6 and the key.
            decoded[j - 1] = (char) ((j * first) ^ chars[j] ^ xorKey);
        }
        String result = new String(decoded);
        int i2 = flowSeed + 15;
        flowState = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return result;
    }
}

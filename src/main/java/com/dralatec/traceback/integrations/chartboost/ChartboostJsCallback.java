/*
 * Handles results from the web view's script. A parsed JSON result either carries an error entry,
 * which is reported to the agent, or is merged into the adapter's webViewData before an impression
 * extra is sent. Parse failures and onError calls are also reported. After any error, an
 * impression extra is still sent if webViewData already holds a given key. All instances share the
 * static counters, which onError and decode rewrite on each call, always modulo 128.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

/**
 * {@link JsCallback} that merges JS results into the adapter's data or reports
 * them as integration errors
 */
final class ChartboostJsCallback implements JsCallback {
    private static int flowSeed = 0;
    private static int flowState = 1;
    /**
     * Subtracted from every char in decode, so the net shift is shift - charShift: 189 - 79 gives
     * +110.
     */
    private static int charShift = 79;
    private ChartboostAdapter integration;

    ChartboostJsCallback(ChartboostAdapter integration) {
        this.integration = integration;
    }

    @Override
    public final void onResult(final String jsonData) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonData);
            if ((jsonObject.has(decode(189, 4, false, "", 5).intern()) ? '!' : '1') == '!') {
                // The entry is removed, so the object passed along with the message no longer
                // repeats it.
                String errorMessage = (String) jsonObject.remove(decode(189, 4, false, "", 5).intern());
                integration.getAgent().sendErrorForIntegration(decode(173, 25, false, "", 27).intern(),
                        errorMessage,
                        decode(183, 3, false, "", 10).intern(), null, jsonObject);
            } else {
                // On success, webViewData (owned by the adapter) receives the entries and one
                // impression extra is sent; the return skips the check after the catch.
                integration.getAgent().copyJSONEntries(integration.webViewData, jsonObject);
                integration.sendImpressionExtra();
                return;
            }
        } catch (final Exception e) {
            // Reached when the JSON does not parse or when merging or sending throws; the
            // exception itself goes with the report.
            integration.getAgent().sendErrorForIntegration(decode(173, 25, false, "", 27).intern(),
                    decode(176, 1, false, "", 40).intern(),
                    decode(183, 3, false, "", 10).intern(), e);
        }
        // Only the error paths get here, so an impression extra still goes out if earlier data is
        // present.
        if (integration.webViewData.has(decode(187, 5, false, "", 11).intern())) {
            int i = flowState + 33;
            flowSeed = i % 128;
            if (i % 2 == 0) {
                integration.sendImpressionExtra();
            } else {
                integration.sendImpressionExtra();
                Object[] objArr = null;
                int length = objArr.length;
            }
            int i2 = flowState + 115;
            flowSeed = i2 % 128;
        }
    }

    @Override
    public final void onError(final String errorMessage) {
        int i = flowSeed + 113;
        flowState = i % 128;
        if (i % 2 != 0) {
        }
        // Unlike the error path in onResult, no JSON object is attached here.
        integration.getAgent().sendErrorForIntegration(decode(173, 25, false, "", 27).intern(), errorMessage,
                decode(183, 3, false, "", 10).intern(), null);
        if (!integration.webViewData.has(decode(187, 5, false, "", 11).intern())) return;
        integration.sendImpressionExtra();
        int i2 = flowState + 41;
        flowSeed = i2 % 128;
    }

    // Shifts each char, optionally rotates left by the given amount and optionally reverses the result
    private static String decode(int shift, int rotation, boolean reverse, String source, int length) {
        char[] chars = source != null ? source.toCharArray() : null;
        char[] shifted = new char[length];
        int i = 0;
        while ((i < length ? 'D' : '\\') == 'D') {
            // Char arithmetic wraps modulo 65536, so any shift gives a valid char.
            shifted[i] = (char) (chars[i] + shift);
            shifted[i] = (char) (shifted[i] - charShift);
            i++;
        }
        if (rotation > 0) {
            int step = flowSeed + 81;
            flowState = step % 128;
            if (!(step % 2 != 0)) {
            }
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // This is a left rotation: with a length of 5 and a rotation of 2, "abcde" becomes
            // "cdeab". It needs rotation <= length.
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
            int nextStep = flowSeed + 55;
            flowState = nextStep % 128;
            boolean evenStep = nextStep % 2 == 0;
        }
        if (reverse) {
            char[] reversed = new char[length];
            int j = 0;
            while ((j < length ? 'Q' : '7') == 'Q') {
                // Reversal runs after rotation, so it reverses the rotated text.
                reversed[j] = shifted[(length - j) - 1];
                j++;
            }
            shifted = reversed;
        }
        return new String(shifted);
    }
}

/*
 * Handles the outcome of AdConfig.fetchConfig. On success it logs the result, persists its string
 * form with a timestamp, swaps it into the owning AdConfig and then notifies observers. On failure
 * it logs the status code and registers a broadcast receiver for the retry event. The
 * ReceiverUnregisterEvent behind that receiver unregisters itself and calls fetchConfig again.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Callback that listens for config fetch results, stores them in preferences,
 * and notifies the owning {@link AdConfig} when ready.
 */
final class ConfigFetchCallback implements ResponseHandler {

  final AdConfig config;
  private static int offset = 95;

  ConfigFetchCallback(AdConfig configRef) {
    config = configRef;
  }

  @Override
  public void onConfigReceived(JSONObject result) throws UnsupportedEncodingException {
    LogUtils.LogDebug(decodeString("",false,184,19,19).intern()
        ,decodeString("",false,194,21,29).intern(),result);
    // Persist the fresh configuration.
    config.prefsStore.putTimestampedValue(
            decodeString("",false,194,10,13).intern(),result.toString()
    );
    // This is set before notifyObservers so the handlers it posts read the new config.
    config.setConfigJson(result);
    config.notifyObservers();
  }

    @Override
    public void onConfigError(HttpResponse response) {
        // The value -1 marks the case where no response object was passed.
        int statusCode = response != null ? response.getStatus().getCode() : -1;

        String errorMessage = decodeString("", true,189, 27, 34).intern() + statusCode;
        LogUtils.LogError(decodeString("",false,184, 19, 19).intern(), errorMessage);

        // Retry the fetch once the event is broadcast
        TracebackUtils.registerBroadcast(
                config.appContext, EventNames.CONFIG_RETRY,
                new ReceiverUnregisterEvent(this));
    }

    /**
     * Each char becomes input char + delta - offset (offset is 95). If shift is positive, the
     * array is then rotated left by shift, and it is reversed when reverse is true. For example,
     * with len 4 and shift 1, [a,b,c,d] becomes [b,c,d,a], and reversing that gives [a,d,c,b].
     */
    private static String decodeString(String input, boolean reverse, int delta, int shift, int len) {
        char[] buffer = (input != null) ? input.toCharArray() : null;
        char[] rotated = new char[len];

        // Apply delta decoding
        for (int i = 0; i < len; i++) {
            rotated[i] = (char) (buffer[i] + delta);
            rotated[i] -= offset;
        }

        switch (shift <= 0 ? 1 : 0){
            case 0:
                // Cyclic left rotation
                char[] temp = new char[len];
                System.arraycopy(rotated, 0, temp, 0, len);
                // The first shift chars move to the tail, and the remaining len - shift chars move
                // to the front.
                System.arraycopy(temp, 0, rotated, len - shift, shift);
                System.arraycopy(temp, shift, rotated, 0, len - shift);
                break;
            default:
                // No rotation needed
                break;
        }

        // Reverse if asked to
        char[] output;
        switch (reverse ? 0 : 1) {
            case 1:
                output = rotated;
                break;
            default:
                output = new char[len];
                int i = 0;
                while (i < len) {
                    output[i] = rotated[len - i - 1];
                    i++;
                }
        }

        return new String(output);
    }
}

/*
 * Reads one string from shared preferences and keeps it in a static field, so later calls return
 * it without reading again. prefsName is chosen once, by whether a class can be loaded. The read
 * happens only when prefsName equals a decoded constant. All names and keys come from
 * decodeString, which decrypts two chars at a time with TeaDecryptor.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsCache {

    private static String prefsName = null;
    private static String cachedValue = null;

    /**
     * If no value is stored, cachedValue stays null and the whole lookup runs again on the next
     * call.
     */
    public static String getCachedValue(Context context) {
        if (cachedValue == null) {
            // resolved once, depending on whether the class can be loaded
            if (prefsName == null) {
                try {
                    Class.forName(decodeString("").intern());
                    prefsName = decodeString("").intern();
                } catch (Throwable e) {
                    prefsName = decodeString("").intern();
                }
            }
            if (prefsName.equals(decodeString("").intern())) {
                // A mode of 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = context.getSharedPreferences(
                        decodeString("").intern(),
                        0);
                cachedValue = prefs.getString(decodeString("").intern(), null);
            }
        }
        return cachedValue;
    }

    /**
     * The input is read in char pairs, so its length must be even. After decryption the first char
     * gives the result's length: a value of 5 returns output[1] through output[5].
     */
    private static String decodeString(String encoded) {
        char input[] = encoded != null ? encoded.toCharArray() : null;
        char output[] = new char[input.length];
        char pair[] = new char[2];
        final char keyFirst = '\u4d5f';
        final char keySecond = '\u45d2';
        final char keyThird = '\ucacc';
        final char keyFourth = '\ua077';
        for (int index = 0; index < input.length; index += 2) {
            pair[0] = input[index];
            pair[1] = input[index + 1];
            
            TeaDecryptor.decrypt(pair, keyFirst, keySecond, keyThird, keyFourth);    
            
            output[index] = pair[0]; 
            output[index + 1] = pair[1];
        }
        // the first decoded char holds the length of the string
        return new String(output, 1, output[0]);
    }
}

package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsCache {

    private static String prefsName = null;
    private static String cachedValue = null;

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
                SharedPreferences prefs = context.getSharedPreferences(
                        decodeString("").intern(),
                        0);
                cachedValue = prefs.getString(decodeString("").intern(), null);
            }
        }
        return cachedValue;
    }

    private static String decodeString(String string) {
        char sz[] = string != null ? string.toCharArray() : null;
        char ca[] = new char[sz.length];
        char cb[] = new char[2];
        final char keyFirst = '\u4d5f';
        final char keySecond = '\u45d2';
        final char keyThird = '\ucacc';
        final char keyFourth = '\ua077';
        for (int index = 0; index < sz.length; index += 2) {
            cb[0] = sz[index];
            cb[1] = sz[index + 1];
            
            TeaDecryptor.decrypt(cb, keyFirst, keySecond, keyThird, keyFourth);    
            
            ca[index] = cb[0]; 
            ca[index + 1] = cb[1];
        }
        // the first decoded char holds the length of the string
        return new String(ca, 1, ca[0]);
    }
}

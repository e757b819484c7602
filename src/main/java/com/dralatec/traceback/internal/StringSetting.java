/*
 * Holds one configurable string setting: its text, a token, an enabled flag and a source label,
 * each with a getter and a setter. Text starts empty, source starts null and enabled starts true,
 * and decode produces the token when the object is built. Only the token accessors are
 * synchronized, so only the token is read and written under the instance lock.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.integrations.chartboost.CharPermuter;

public final class StringSetting {
    private static int stateIndex;
    private static int nextIndex;
    private static long key;

    static {
    	stateIndex = 0; nextIndex = 1; key = 2311985325137061287L;
    }

    private String text = "";
    private String token;
    private boolean enabled;
    private String source;

    public StringSetting() {
    	this.source = null;
    	this.enabled = true;
        token = decode("").intern();
    }

    public final String getText() {
        nextIndex = (stateIndex + 7) % 128;
        stateIndex = (nextIndex + 21) % 128;
        return text;
    }

    public final void setText(final String value) {
        stateIndex = (nextIndex + 91) % 128;
        this.text = value;
        nextIndex = (stateIndex + 125) % 128;
    }

    public final boolean hasText() {
        nextIndex = (stateIndex + 87) % 128;
        // TextUtils.isEmpty treats null and "" alike, so a text set to null also reports false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        nextIndex = (stateIndex + 49) % 128;
        return true;
    }

    public final synchronized String getToken() {
        stateIndex = (nextIndex + 59) % 128;
        nextIndex = (stateIndex + 107) % 128;
        return token;
    }

    public final synchronized void setToken(final String value) {
        stateIndex = (nextIndex + 65) % 128;
        this.token = value;
    }

    public final boolean isEnabled() {
        stateIndex = (nextIndex + 99) % 128;
        stateIndex = (nextIndex + 47) % 128;
        return enabled;
    }

    public final void setEnabled(final boolean value) {
        stateIndex = (nextIndex + 15) % 128;
        this.enabled = value;
    }

    public final String getSource() {
        stateIndex = (nextIndex + 13) % 128;
        stateIndex = (nextIndex + 47) % 128;
        return source;
    }

    public final void setSource(final String value) {
        stateIndex = (nextIndex + 5) % 128;
        this.source = value;
        nextIndex = (stateIndex + 11) % 128;
    }

    // The first four permuted chars form the XOR key for the remaining ones.
    private static String decode(final String encoded) {
        char[] chars = null;
        if (encoded != null) {
            nextIndex = (stateIndex + 107) % 128;
            chars = encoded.toCharArray();
        }
        // CharPermuter reorders the chars under the same long key that then feeds the XOR step
        // below.
        char[] permuted = CharPermuter.permute(key, chars);
        nextIndex = (stateIndex + 113) % 128;
        for (int i = 4; i < permuted.length; i++) {
            // The compound assignment narrows the long to a char and keeps its low 16 bits; at i =
            // 6 the char is XORed with permuted[2] and with 2 * key.
            permuted[i] ^= permuted[i % 4] ^ ((i - 4) * key);
        }
        // The first four chars serve only as the key, so the result is four chars shorter than the
        // permuted array.
        String result = new String(permuted, 4, permuted.length - 4);
        nextIndex = (stateIndex + 81) % 128;
        return result;
    }
}

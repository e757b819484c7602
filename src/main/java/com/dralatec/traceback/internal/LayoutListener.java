package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

final class LayoutListener implements View.OnLayoutChangeListener {
private static char charKey = '\u8996';

private static int indexC = 0;
private static int indexD = 1;
    private View view;
    private WebViewTracker owner;

    LayoutListener(WebViewTracker tracker, View v) {
        this.owner = tracker;
        this.view = v;
    }

    
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldl, int oldt, int oldr, int oldb) {
        try {
            WebView webView;
            if ((indexC + 51) % 128 % 2 == 0) {
                webView = this.owner.findWebView(this.view);
                ((Object) null).hashCode();
                if (webView != null) {
                    this.view.removeOnLayoutChangeListener(this);
                    this.owner.attachWebView(webView);
                }
            } else {
                webView = this.owner.findWebView(this.view);
                if (webView != null) {
                    this.view.removeOnLayoutChangeListener(this);
                    this.owner.attachWebView(webView);
                }
            }
        } catch (Throwable t) {
            TraceLogger.logException(
                decodeText("", "\u0000\u0000\u0000\u0000", "", 0, '\ub6da').intern(), decodeText("", "\u0000\u0000\u0000\u0000", "", -1427547957, '\u0000').intern(), 
                t, false);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeText(String input, String secondKey, String firstKey, int offset, char mask) {
        if ((indexD + 43) % 128 % 2 != 0) {
            ((Object) null).hashCode();
        }
        char[] firstKeyChars = firstKey != null ? firstKey.toCharArray() : null;
        char[] secondKeyChars = secondKey != null ? secondKey.toCharArray() : null;
        char[] inputChars = null;
        if (input != null) {
            inputChars = input.toCharArray();
            if ((indexC + 51) % 128 % 2 == 0) {
                int a = 69 / 0;
            }
        }
        char[] firstKeyCopy = firstKeyChars.clone();
        char[] secondKeyCopy = secondKeyChars.clone();
        firstKeyCopy[0] = (char) (firstKeyCopy[0] ^ mask);
        secondKeyCopy[2] = (char) (secondKeyCopy[2] + offset);
        int length = inputChars.length;
        char[] output = new char[length];
        int iteration = 0;
        while (iteration < length) {
            CipherRound.mixRound(firstKeyCopy, secondKeyCopy, iteration);
            output[iteration] = (char) ((long) (firstKeyCopy[(iteration + 3) % 4] ^ inputChars[iteration]) ^ charKey);
            iteration++;
        }
        return new String(output);
    }

}

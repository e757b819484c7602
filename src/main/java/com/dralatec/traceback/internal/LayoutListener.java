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
    private static String decodeText(String mode, String key1, String cipher, int id, char key3) {
        if ((indexD + 43) % 128 % 2 != 0) {
            ((Object) null).hashCode();
        }
        char[] keyCharArray = cipher != null ? cipher.toCharArray() : null;
        char[] keyChar = key1 != null ? key1.toCharArray() : null;
        char[] cipherCharArray = null;
        if (mode != null) {
            cipherCharArray = mode.toCharArray();
            if ((indexC + 51) % 128 % 2 == 0) {
                int a = 69 / 0;
            }
        }
        char[] measureArray = (char[]) keyCharArray.clone();
        char[] signatureArray = (char[]) keyChar.clone();
        measureArray[0] = (char) (measureArray[0] ^ key3);
        signatureArray[2] = (char) (signatureArray[2] + id);
        int paramLength = cipherCharArray.length;
        char[] hashedArray = new char[paramLength];
        int iteration = 0;
        while (iteration < paramLength) {
            CipherRound.mixRound(measureArray, signatureArray, iteration);
            hashedArray[iteration] = (char) ((long) (measureArray[(iteration + 3) % 4] ^ cipherCharArray[iteration]) ^ charKey);
            iteration++;
        }
        return new String(hashedArray);
    }

}

package com.dralatec.traceback.internal;

import android.webkit.WebView;

/**
 * The session a WebViewBridge opens on the web view it attaches: it keeps the web view and, when
 * asked to, sends the page's console lines to the SDK's debug log.
 */
final class ActiveSession {

    private final WebView webView;

    ActiveSession(WebView webView) {
        this.webView = webView;
    }

    final WebView getWebView() {
        return webView;
    }

    /**
     * Installs a ConsoleLogClient as the web view's chrome client. It takes the place of the chrome
     * client the web view had, so it is only done when console logging was configured.
     */
    final void logConsole() {
        webView.setWebChromeClient(new ConsoleLogClient(this));
    }
}

/*
 * Decorates a WebViewClient. Each overridden callback goes to the wrapped client when one is set,
 * and otherwise to the base WebViewClient behavior, so the wrapper adds no steps of its own around
 * page handling. It also carries a url string fixed at construction, and exposes the wrapped
 * client through the com.dralatec.traceback interface that has the same simple name.
 * hasWrappedClient tells a custom client apart from a plain WebViewClient instance.
 */
package com.dralatec.traceback.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards every WebViewClient callback to the wrapped client, or to the default
 * implementation when no client is wrapped.
 */
public class WebViewClientWrapper extends WebViewClient implements com.dralatec.traceback.WebViewClientWrapper {
    /**
     * May be null; every callback checks it before forwarding.
     */
    private WebViewClient wrappedClient;
    /**
     * Set only by the constructor. It is unrelated to the url parameters of the callbacks below,
     * which shadow it.
     */
    private String url;

    public WebViewClientWrapper(WebViewClient client, String url) {
        wrappedClient = client;
        this.url = url;
    }

    /**
     * Returns the client exactly as given to the constructor, possibly null.
     */
    @Override
    public WebViewClient getWrappedWebViewClient() {
        return wrappedClient;
    }

    public final String getUrl() { return url; }

    /**
     * False for null and for an instance whose runtime class is exactly WebViewClient, which has
     * only default behavior. Any subclass counts as wrapped, even one that overrides nothing.
     */
    final boolean hasWrappedClient() {
        return (wrappedClient != null && !wrappedClient.getClass().equals(WebViewClient.class));
    }

    /**
     * True tells the WebView that the host handled the URL and the WebView should not load it; the
     * base class returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return wrappedClient != null ? wrappedClient.shouldOverrideUrlLoading(view, url) :
                super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Without a wrapped client, the base implementation of this overload passes the request URL to
     * the String overload above, which then also falls back to the base class.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return wrappedClient != null ? wrappedClient.shouldOverrideUrlLoading(view, request) :
                super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * The wrapper does no work of its own before or after forwarding, so page start and finish
     * callbacks reach the wrapped client in the order the WebView raises them.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (wrappedClient != null) {
            wrappedClient.onPageStarted(view, url, favicon);
        }
        else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageFinished(view, url);
        }
        else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onLoadResource(view, url);
        }
        else {
            super.onLoadResource(view, url);
        }
    }

    /**
     * A null return lets the WebView fetch the resource itself; a returned response replaces the
     * network load.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return wrappedClient != null ? wrappedClient.shouldInterceptRequest(view, url) :
                super.shouldInterceptRequest(view, url);
    }

    /**
     * Same contract as the String overload: null means the WebView loads the request normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return wrappedClient != null ? wrappedClient.shouldInterceptRequest(view, request) :
                super.shouldInterceptRequest(view, request);
    }

    /**
     * The base class answers by sending cancelMsg, which stops the load.
     */
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (wrappedClient != null) {
            wrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
        else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    /**
     * Legacy error callback; the base implementation does nothing.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        }
        else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * The base class sends dontResend, so the form data is not posted again.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (wrappedClient != null) {
            wrappedClient.onFormResubmission(view, dontResend, resend);
        }
        else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (wrappedClient != null) {
            wrappedClient.doUpdateVisitedHistory(view, url, isReload);
        }
        else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Without a wrapped client, the base class cancels the load on any SSL error. With one, that
     * client's handling of the SslErrorHandler decides the outcome.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedSslError(view, handler, error);
        }
        else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * The base class cancels the request, so no client certificate is sent.
     */
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedClientCertRequest(view, request);
        }
        else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    /**
     * The base class cancels the authentication request.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Returning true keeps the key event away from the WebView; the base class returns false.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return wrappedClient != null ? wrappedClient.shouldOverrideKeyEvent(view, event) :
                super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (wrappedClient != null) {
            wrappedClient.onUnhandledKeyEvent(view, event);
        }
        else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (wrappedClient != null) {
            wrappedClient.onScaleChanged(view, oldScale, newScale);
        }
        else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedLoginRequest(view, realm, account, args);
        }
        else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageCommitVisible(view, url);
        }
        else {
            super.onPageCommitVisible(view, url);
        }
    }

    /**
     * Without a wrapped client, the base class passes main-frame errors to the legacy overload
     * above, which then also reaches the base class.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, request, error);
        }
        else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedHttpError(view, request, errorResponse);
        }
        else {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
}

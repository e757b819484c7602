package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the ad web view of one tracked view: it keeps the configured settings, attaches the web
 * view it is given, calls the configured script functions in it, and posts local events when the
 * tracked view is shown or goes away.
 */
public abstract class WebViewBridge {
    static final String EVENT_WEB_VIEW_SHOWN = "EVENT_WEB_VIEW_SHOWN";
    static final String EVENT_WEB_VIEW_HIDDEN = "EVENT_WEB_VIEW_HIDDEN";
    static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    static final String KEY_VIEW_HASH = "KEY_VIEW_HASH";
    static final String KEY_URL = "KEY_URL";
    static final String KEY_BRIDGES = "KEY_BRIDGES";
    static final String KEY_WIDTH = "KEY_WIDTH";
    static final String KEY_HEIGHT = "KEY_HEIGHT";
    static final String KEY_SHOWN = "KEY_SHOWN";

    private final Context context;
    final AdConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String identifier;
    private boolean enabled;
    private boolean autoViewHash;
    private List<String> viewNames = new ArrayList<String>();
    private List<String> bridgeNames = new ArrayList<String>();
    private boolean ignoreUnload;
    private boolean hookClient;
    private JSONObject extraState;
    private boolean consoleLog;

    private String viewHash;
    private boolean loaded;
    private ActiveSession session;

    protected WebViewBridge(Context context, AdConfig config, String viewHash) {
        this.context = context;
        this.config = config;
        this.viewHash = viewHash;
    }

    /**
     * Keeps the settings. The identifier prefixes the script function names; the view names are the
     * functions called in the web view; the bridge names and the extra state go to them in the
     * window state; useDralatecWebView wraps the web view's client to follow its page loads; with
     * autoViewHash a view without a view hash is named after its own hash code; consoleLog sends
     * the page's console lines to the debug log.
     */
    final void configure(String identifier, boolean enabled, boolean autoViewHash,
                         List<String> viewNames, List<String> bridgeNames, boolean ignoreUnload,
                         boolean useDralatecWebView, JSONObject extraState, boolean consoleLog) {
        this.identifier = identifier;
        this.enabled = enabled;
        this.autoViewHash = autoViewHash;
        this.viewNames = viewNames != null ? viewNames : new ArrayList<String>();
        this.bridgeNames = bridgeNames != null ? bridgeNames : new ArrayList<String>();
        this.ignoreUnload = ignoreUnload;
        this.hookClient = useDralatecWebView;
        this.extraState = extraState;
        this.consoleLog = consoleLog;
    }

    /**
     * Calls every configured view name's script function in the web view, on the main looper, with
     * the window state.
     */
    protected void injectScript(final WebView webView) {
        if (webView == null) {
            return;
        }
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() throws JSONException {
                JSONObject state = extraState != null
                        ? new JSONObject(extraState.toString()) : new JSONObject();
                state.put(KEY_IDENTIFIER, identifier);
                state.put(KEY_VIEW_HASH, viewHash);
                state.put(KEY_BRIDGES, new JSONArray(bridgeNames));
                addWindowState(state, webView);
                for (String name : viewNames) {
                    webView.evaluateJavascript(
                            "try{" + buildJsCall(name) + "(" + state + ");}catch(e){}", null);
                }
            }
        });
    }

    /**
     * Whether a finished page load may inject the script: by default while a web view is attached.
     */
    protected boolean canInject() {
        return getWebView() != null;
    }

    /**
     * Whether the script is injected again on every finished page load: the configured flag.
     */
    protected boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the script function called for the view name: a global function of that name.
     */
    protected String buildJsCall(String name) {
        return name;
    }

    /**
     * Adds the web view's size and whether it is shown to the window state.
     */
    protected void addWindowState(JSONObject windowState, WebView webView) {
        try {
            windowState.put(KEY_WIDTH, webView.getWidth());
            windowState.put(KEY_HEIGHT, webView.getHeight());
            windowState.put(KEY_SHOWN, webView.isShown());
        } catch (JSONException e) {
            // the state only misses the entries that could not be put
        }
    }

    /**
     * Returns the name under the configured identifier, as in {@code identifier.name}; the name
     * alone when there is no identifier.
     */
    final String prefixName(String name) {
        return identifier == null || identifier.length() == 0 ? name : identifier + "." + name;
    }

    /**
     * Forgets the view hash, the loaded page and the attached web view, before a new view is
     * followed.
     */
    final void reset() {
        viewHash = null;
        loaded = false;
        session = null;
    }

    final void setViewHash(String viewHash) {
        this.viewHash = viewHash;
    }

    final boolean hasViewName() {
        return !viewNames.isEmpty();
    }

    final boolean isLoaded() {
        return loaded;
    }

    final boolean isIgnoreUnload() {
        return ignoreUnload;
    }

    public final WebView getWebView() {
        return session != null ? session.getWebView() : null;
    }

    /**
     * Posts that the tracked view is shown, with the view hash and, when there is a web view, its
     * URL; the web view and the view go as parameters.
     */
    final void postEvent(WebView webView, View view) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_IDENTIFIER, identifier);
            json.put(KEY_VIEW_HASH, viewHash == null && autoViewHash && view != null
                    ? Integer.toHexString(view.hashCode()) : viewHash);
            if (webView != null) {
                json.put(KEY_URL, webView.getUrl());
            }
        } catch (JSONException e) {
            // the event goes with the entries that could be put
        }
        LocalEventManager.post(context, EVENT_WEB_VIEW_SHOWN, json, webView, view);
    }

    /**
     * Posts that the tracked view went away, with no JSON; the web view and the view go as
     * parameters.
     */
    final void postEventNoPayload(WebView webView, View view) {
        LocalEventManager.post(context, EVENT_WEB_VIEW_HIDDEN, null, webView, view);
    }

    /**
     * Attaches the web view: opens its session, wraps its client to follow its page loads when so
     * configured (from API 26 on, where the client can be read), and injects the script.
     */
    final void attachWebView(WebView webView) {
        session = new ActiveSession(webView);
        if (consoleLog) {
            session.logConsole();
        }
        loaded = webView.getUrl() != null && webView.getProgress() >= 100;
        if (hookClient && Build.VERSION.SDK_INT >= 26) {
            WebViewClient client = webView.getWebViewClient();
            if (!(client instanceof PageHook) || ((PageHook) client).owner() != this) {
                webView.setWebViewClient(new PageHook(client, webView.getUrl()));
            }
        }
        injectScript(webView);
    }

    /**
     * Hands every call on to the web view's own client; a finished page of the attached web view
     * marks it loaded and injects the script when canInject() and isEnabled() allow.
     */
    private final class PageHook extends WebViewClientWrapper {
        PageHook(WebViewClient client, String url) {
            super(client, url);
        }

        WebViewBridge owner() {
            return WebViewBridge.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view != getWebView()) {
                return;
            }
            loaded = true;
            if (canInject() && isEnabled()) {
                injectScript(view);
            }
        }
    }
}

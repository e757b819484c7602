package com.dralatec.traceback;

import android.content.Context;
import android.webkit.WebView;

import com.dralatec.traceback.internal.ConnectorListenerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Base of the connectors: it holds the context, the agent, the connector's ad listeners and the
 * script that the connector runs in the ad web views.
 */
public abstract class DralatecConnector implements IConnector {
    private final Context context;
    private final IAgent agent;
    private final List<IConnectorAdListener> adListeners = new ArrayList<IConnectorAdListener>();
    private String utilsJs;
    private String utilsName;

    protected DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    public final Context getContext() {
        return context;
    }

    public final IAgent getAgent() {
        return agent;
    }

    protected final void addAdListener(IConnectorAdListener listener) {
        adListeners.add(listener);
    }

    /**
     * Keeps the script that defines the object named {@code name}, to be injected into ad web views.
     */
    protected final void loadUtilsJs(String script, String name, String version) {
        utilsJs = script;
        utilsName = name;
        LogUtils.LogDebug(getClass().getSimpleName(), name + " " + version);
    }

    public final String getWebViewJs() {
        return utilsJs;
    }

    /**
     * Calls a function of the loaded script in the current activity's ad web view; the callback gets
     * the result, or an error when there is no such web view.
     */
    public final void callUtilsJsFunction(final JsCallback callback, String function, Object... args) {
        final WebView webView = agent.getAdWebViewFromActivity(agent.getCurrentActivity(), -1, null);
        if (webView == null) {
            callback.onError("no ad web view for " + function);
            return;
        }
        String arguments = new JSONArray(Arrays.asList(args)).toString();
        final String call = utilsName + "." + function + "(" + arguments.substring(1, arguments.length() - 1) + ")";
        agent.getMainHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                webView.evaluateJavascript(call, value -> callback.onResult(value));
            }
        });
    }

    /**
     * Destroys the connector's ad listeners and unregisters their events.
     */
    @Override
    public void shutdown() {
        for (IConnectorAdListener listener : adListeners) {
            listener.destroy();
            if (listener instanceof ConnectorListenerBase) {
                ((ConnectorListenerBase) listener).unregisterFromAllEvents();
            }
        }
        adListeners.clear();
    }
}

/*
 * Holds the connectors the agent has loaded and forwards tracking calls to an EventDispatcher
 * built in the constructor. startConnectors works only once: it posts a ConnectorLoadTask to the
 * main looper, and that task calls loadConnector for each built-in name. Each accepted connector
 * is added to the shared list, and its initialization is posted to the agent's connector handler.
 * shutdown and ConnectorShutdownTask also run on that handler. They stop connectors and remove
 * them from the same list that getConnectorsJson reports.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the central object for handling connectors.
 */
public final class ConnectorManager {
    private static long CHAR_KEY = 2173769823886766564L;
    private static char[] ENCODED_CHARS;

    static {
        try {
            // Fills a fixed 548-char table that decode indexes. Every offset plus length passed to
            // decode must stay within it.
            char[] table = new char[548];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 548);
            ENCODED_CHARS = table;
        } catch (UnsupportedEncodingException e) {
            // Turns the checked charset failure into an unchecked one, so a failure here stops
            // class initialization.
            throw new RuntimeException(e);
        }
    }

    /**
     * Package-visible so ConnectorLoadTask can read the blocked connector names and register its
     * observer.
     */
    AdConfig config;
    private EventDispatcher dispatcher;
    /**
     * Mutated on the main thread by loadConnector and on the connector handler by the shutdown
     * paths. Readers take a copy before iterating.
     */
    private List<IConnector> connectors = new ArrayList<IConnector>();
    IAgent agent;

    /**
     * Set before the load task is posted, so a second call returns at once even while the first
     * load is still pending.
     */
    private boolean initialized = false;

    ConnectorManager(Context context,
                     ViewTracker viewTracker,
                     AdConfig config,
                     ActivityTracker activityTracker,
                     EventSubmitter submitter,
                     TracebackAgentImpl agent) {
        this.config = config;
        this.agent = agent;
        dispatcher = new EventDispatcher(
                context,
                viewTracker,
                config,
                activityTracker,
                submitter);
    }

    synchronized final void startConnectors(final Context context,
                                            final Runnable onAllConnectorsStarted) {
        if (initialized) {
            return;
        }

        initialized = true;
        // Loading happens on the main thread whatever thread calls this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new ConnectorLoadTask(this, context,
                onAllConnectorsStarted));
    }

    synchronized final void shutdown() {
        // Posted to the connector handler, so it runs after any init tasks already queued there.
        agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Iterates a copy, so a connector's shutdown cannot disturb the loop even if it
                // changes the list.
                for (IConnector connector : new ArrayList<IConnector>(
                        getConnectors())) {
                    connector.shutdown();
                }
                getConnectors().clear();
                // After this task runs, getConnectors returns null instead of a list.
                connectors = null;
            }
        });
    }

    /**
     * Builds an object with one decoded key. Its value maps each connector's name to its connector
     * and SDK versions. Two connectors with the same name leave only the later entry, because put
     * replaces values.
     */
    final JSONObject getConnectorsJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject connectors = new JSONObject();
        try {
            for (IConnector con : new ArrayList<IConnector>(getConnectors())) {
                JSONObject connectorObject = new JSONObject();
                connectorObject.put(JsonKeys.CONNECTOR_VERSION, con.getConnectorVersion());
                connectorObject.put(JsonKeys.SDK_VERSION, con.getSdkVersion());
                connectors.put(con.getConnectorName(), connectorObject);
            }
            jsonObject.put(decode(4, 0, '\0').intern(), connectors);
        } catch (JSONException e) {
            LogUtils.LogError(decode(23, 4, '\0').intern(), decode(28, 27, '\u8c55').intern(), e);
        }
        return jsonObject;
    }

    /**
     * Returns the live list rather than a copy; callers that iterate it make their own copy first.
     */
    final synchronized List<IConnector> getConnectors() {
        return connectors;
    }

    /**
     * The plain event path is the expanded one with no expander.
     */
    public final void trackEvent(JSONObject event) {
        dispatcher.trackExpandedEvent(event, null);
    }

    public final void trackExpandedEvent(JSONObject event, EventExpander eventExpander) {
        dispatcher.trackExpandedEvent(event, eventExpander);
    }

    public final void trackState(JSONObject state) {
        dispatcher.trackState(state);
    }

    public final void trackSession(JSONObject session) {
        dispatcher.trackSession(session);
    }

    public final void trackTiming(JSONObject timing) {
        dispatcher.trackTiming(timing);
    }

    public final void trackError(JSONObject error) {
        dispatcher.trackError(error);
    }

    public final void trackViews(JSONObject event, ViewFilter viewFilter) {
        dispatcher.trackViews(event, viewFilter);
    }

    public final void trackCustom(JSONObject data) {
        dispatcher.trackCustom(data);
    }

    public final void addFrameListener(FrameListener listener) {
        dispatcher.addFrameListener(listener);
    }

    public final void removeFrameListener(FrameListener listener) {
        dispatcher.removeFrameListener(listener);
    }

    /**
     * Creates a connector by reflection. The class must exist and expose a public constructor
     * taking Context and IAgent. The checks then run in a fixed order: a special SDK version
     * marker, the blocklist, the supported SDK range, and the minimum agent version. Only a
     * connector that passes all of them is added to the manager's list, with its initialize()
     * posted to the connector handler. Every rejection returns without adding it.
     */
    static void loadConnector(ConnectorManager manager,
                              Context context,
                              List blockedConnectors,
                              String connectorName,
                              String connectorCanonicalName) {

        String connectorTag = decode(23, 4, '\0').intern();

        LogUtils.LogDebug(connectorTag,
                decode(25, 55, '\0').intern() + connectorCanonicalName);

        IConnector con;
        try {
            Class<?> connectorClass = Class.forName(
                    connectorCanonicalName);
            Constructor<?> connectorConstructor = connectorClass.getConstructor(new Class[]{
                    Context.class,
                    IAgent.class
            });
            con = (IConnector) connectorConstructor
                    .newInstance(context,
                            manager.agent);

            String version = con.getSdkVersion();
            // Checked first, so a connector reporting this marker version is skipped quietly,
            // before the blocklist is consulted.
            if (decode(8, 80, '\0').intern().equals(version)) {
                LogUtils.LogDebug(connectorTag,
                        decode(14, 88, '\ud3c0').intern() + con
                                .getConnectorDisplayName() +
                                decode(12, 102, '\0').intern());
                return;
            } else if (blockedConnectors.contains(con.getConnectorName())) {
                LogUtils.LogDebug(connectorTag,
                        decode(14, 88, '\ud3c0').intern() + con
                                .getConnectorDisplayName() +
                                decode(29, 114, '\0').intern());
                return;
            } else if (!decode(7, 541, '\0').intern().equals(version) &&
                    (TextUtils.isEmpty(version) ||
                            TracebackUtils.compareVersions(version,
                                    con.getMinSdkVersion()) < 0 ||
                            TracebackUtils.compareVersions(version,
                                    con.getMaxSdkVersion()) > 0)) {

                // The range failure is reported three ways: an alert shown in the given context, a
                // caller-line log entry carrying the connector's SDK and connector versions, and
                // an external error log.
                TracebackUtils.showAlert(context,
                        decode(5, 364, '\0').intern() +
                                connectorName +
                                decode(36, 369, '\0').intern() +
                                connectorName +
                                decode(40, 405, '\ue7d7').intern());

                TraceLogger.logWithCallerLine(connectorTag, connectorName + decode(13, 445, '\u445a').intern() +
                        con.getSdkVersion() + decode(21, 458, '\u81e9').intern() + connectorCanonicalName +
                        decode(9, 479, '\uc248').intern() + con.getConnectorVersion(), null, true, true);

                LogUtils.ExtLogError(connectorTag, decode(16, 317, '\u5542').intern() + connectorName +
                        decode(31, 333, '\0').intern());
                return;

            } else {
                // the agent version must not be older than the connector requires
                if (TracebackUtils.compareVersions(decode(5, 311, '\0').intern(),
                        con.getMinAgentVersion()) >= 0) {
                    // Initialization is queued before the connector joins the list. Both steps
                    // happen on the calling thread, and initialize() runs later on the connector
                    // handler.
                    manager.agent.getConnectorHandler().post(
                            new ConnectorInitTask(manager, con));
                    manager.getConnectors().add(con);
                } else {
                    // The agent-version failure is reported in the same three ways as the range
                    // failure, here with the connector's required agent version.
                    TracebackUtils.showAlert(context,
                            decode(12, 143, '\ud225').intern() +
                                    connectorName +
                                    decode(74, 155, '\0').intern());
                    TraceLogger.logWithCallerLine(connectorTag,
                            connectorName +
                                    decode(19, 229, '\ub363').intern() +
                                    con.getConnectorVersion() + decode(34, 248, '\u6845').intern() +
                                    con.getMinAgentVersion() + decode(29, 282, '\0').intern() +
                                    decode(5, 311, '\0').intern() +
                                    decode(1, 316, '\0').intern(), null, true, true);

                    LogUtils.ExtLogError(connectorTag,
                            decode(16, 317, '\u5542').intern() + connectorName + decode(31, 333, '\0').intern());
                }
            }
        } catch (ClassNotFoundException e) {
            // A connector class that is not on the classpath is treated as not bundled and gets a
            // debug log only.
            LogUtils.LogDebug(connectorTag,
                    decode(12, 488, '\0').intern() +
                            connectorCanonicalName +
                            decode(10, 500, '\ucc0b').intern());
        } catch (Throwable t) {
            // Any other failure, such as a missing constructor, a failing constructor or a failed
            // cast, is logged with its throwable, and the connector is not registered.
            TraceLogger.logWithCallerLine(connectorTag,
                    decode(31, 510, '\uc44e').intern() + connectorCanonicalName, t, true, true);
        }
    }

    /**
     * Decodes a string from the packed character table.
     */
    static String decode(int length, int offset, char key) {
        // Each output char i is ENCODED_CHARS[offset + i] XORed with the low bits of i * CHAR_KEY
        // and with key. For i = 0 the middle term is 0, so the first char is just the table entry
        // XOR key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (ENCODED_CHARS[offset + i] ^ i * CHAR_KEY ^ key);
        }
        return new String(chars);
    }
}

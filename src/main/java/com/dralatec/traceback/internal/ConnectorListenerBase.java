/*
 * Forms the shared base of a connector listener. It holds the connector and looks up the context,
 * the agent and the web view script through it on every call. It sends work to the agent's main
 * handler and connector handler. It keeps a map of registered local events so that all of them can
 * be unregistered together. Each listener-replacement method wraps its request in a runnable, runs
 * that runnable on the main thread, and asks the agent to install a replacer there. Field lookups
 * go through the agent. If a lookup fails, it is reported as an integration error and the caller's
 * default value is returned.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

abstract public class ConnectorListenerBase extends LocalEventConsts
        implements IConnectorAdListener
        {
    /**
     * decodeText clones this table before each use, so anything cipherBlock does to its key array
     * never reaches the shared static table.
     */
    private static int[] keyTable = new int[] {
            -139485395, 843731679, 1629343224, -734620548, 1320590747,
            474334245, 262104623, -814162583, 773416180, -1393566325,
            1252517302, -1670298881, 1458492301, -1983200088, 44523486,
            -102536180, -1317019922, 428923903
    };

    // opState always stays even and opCounter odd, so the parity checks on them never fire.
    private static int opState = 0;
    private static int opCounter = 1;

    // Decodes an encoded string with the block cipher and the key table.
    private static String decodeText(int[] codes, int length) {
        opState = (opCounter + 35) % 128;
        char[] block = new char[4];
        // Each int carries two chars: the high 16 bits first, then the low 16 bits. The buffer
        // therefore holds twice as many chars as there are codes.
        char[] text = new char[codes.length << 1];
        int[] key = keyTable.clone();
        // Codes are read in pairs to fill one four-char block, so codes must have an even length
        // or codes[idx+1] goes out of bounds.
        for (int idx = 0; idx < codes.length; idx += 2) {
            opCounter = (opState + 57) % 128;
            block[0] = (char)(codes[idx] >> 16);
            block[1] = (char)(codes[idx]);
            block[2] = (char)(codes[idx+1] >> 16);
            block[3] = (char)(codes[idx+1]);
            BlockCipher.cipherBlock(block, key, false);
            text[idx<<1] = block[0];
            text[(idx<<1)+1] = block[1];
            text[(idx<<1)+2] = block[2];
            text[(idx<<1)+3] = block[3];
        }
        // length trims the last block's padding and must not exceed twice codes.length. For
        // example, 4 codes decode to 8 chars, and a length of 6 keeps the first 6 of them.
        String ret = new String(text, 0, length);
        opState = (opCounter + 5) % 128;
        if (opState % 2 != 0) {
            int dummy = 50 / 0;
        }
        return ret;
    }

    private DralatecConnector connector;
    private JSONObject currentJson;
    /**
     * Keys are event ids. A second registration under the same id replaces the map entry, so only
     * the latest event for that id is unregistered later.
     */
    private Map<String, LocalEvent> events;

    /**
     * The map is created before setupListeners and register run, so registrations made by those
     * calls are already recorded.
     */
    protected ConnectorListenerBase(DralatecConnector connector) {
        this.connector = connector;
        this.events = new HashMap<String, LocalEvent>();
        setupListeners();
        register();
    }

    @Override public DralatecConnector getConnector() {
        opCounter = (opState + 43) % 128;
        DralatecConnector ret = connector;
        opCounter = (opState + 113) % 128;
        return ret;
    }

    @Override public Context getContext() {
        opState = (opCounter + 111) % 128;
        // The context is resolved through the connector each time rather than cached, so a change
        // on the connector side is seen at once.
        Context ret = getConnector().getContext();
        opState = (opCounter + 85) % 128;
        return ret;
    }

    @Override public IAgent getAgent() {
        opCounter = (opState + 123) % 128;
        IAgent ret = getConnector().getAgent();
        opCounter = (opState + 117) % 128;
        return ret;
    }

    @Override public JSONObject getCurrentJson() {
        opState = (opCounter + 75) % 128;
        // The stored JSON is handed out through the agent's copyJSONObject instead of as the field
        // itself. setCurrentJson stores its value through the two-argument form.
        JSONObject ret = getAgent().copyJSONObject(currentJson);
        opCounter = (opState + 53) % 128;
        if (opCounter % 2 == 0) {
            int dummy = 71 / 0;
        }
        return ret;
    }

    @Override public void setCurrentJson(JSONObject currentJson) {
        opState = (opCounter + 11) % 128;
        this.currentJson = getAgent().copyJSONObject(currentJson, true);
        opState = (opCounter + 89) % 128;
    }

    @Override public void sendEvent(String name, JSONObject json) {
        opState = (opCounter + 87) % 128;
        // The event is posted with the connector's context, which is the same context used to
        // register and unregister events in this class.
        LocalEventManager.post(getContext(), name, json);
        opState = (opCounter + 83) % 128;
        if (opState % 2 != 0) {
            int dummy = 91 / 0;
        }
    }

    @Override public void registerForEvent(String eventId, LocalEvent event) {
        // The caller's event is wrapped in an EventRelay bound to this object. As a result, the
        // map stores the relay and not the original event, and the relay is what
        // unregisterFromAllEvents later removes.
        registerForEventOnMainThread(eventId, new EventRelay(this, event));
        opCounter = (opState + 51) % 128;
    }

    /**
     * This method is synchronized together with unregisterFromAllEvents, so a put cannot
     * interleave with the iteration and clear done there.
     */
    @Override public synchronized void registerForEventOnMainThread(String eventId, LocalEvent event) {
        opCounter = (opState + 115) % 128;
        LocalEventManager.register(getContext(), eventId, event);
        // The event is recorded only after LocalEventManager.register returns. If registration
        // throws, nothing is stored to be unregistered later.
        events.put(eventId, event);
        if (opCounter % 2 == 0) {
            ((ConnectorListenerBase) null).superHashCode();
        }
    }

    public synchronized void unregisterFromAllEvents() {
        opState = (opCounter + 15) % 128;
        Iterator<LocalEvent> iter = events.values().iterator();
        // Every stored event is unregistered first, and the map is cleared once the iterator is
        // exhausted. With an empty map, the method just clears and returns.
        for (;;) {
            if (!iter.hasNext()) {
                events.clear();
                opCounter = (opState + 59) % 128;
                return;
            }
            LocalEvent event = iter.next();
            LocalEventManager.unregister(getContext(), event);
        }
    }

    @Override public void onCallbackReceived(CallbackSafeRunnable runnable) {
        opCounter = (opState + 69) % 128;
        // opCounter is always odd here. For example, with opState 0 the counter becomes 69, and 69
        // % 2 is 1, so the default branch runs and the callback goes straight to the connector
        // thread.
        switch (opCounter % 2) {
            case 0:
                onCallbackReceived(runnable, true);
                break;
            default:
                onCallbackReceived(runnable, false);
                break;
        }
        opCounter = (opState + 101) % 128;
    }

    @Override public void onCallbackReceived(final CallbackSafeRunnable runnable, boolean runOnMainThread) {
        opCounter = (opState + 53) % 128;
        // Any failure while dispatching the callback is swallowed.
        try {
            if (opCounter % 2 == 0) {
                int dummy = 89 / 0;
            }
            // With the flag set, the main thread only forwards the runnable to the connector
            // thread. The callback always runs on the connector thread; the flag just adds one
            // extra trip through the main looper first.
            if (runOnMainThread) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        postOnConnectorThread(runnable);
                    }
                });
                return;
            }
            postOnConnectorThread(runnable);
        } catch (Throwable e) {
            return;
        }
        opCounter = (opState + 53) % 128;
        if (opCounter % 2 == 0) {
            int dummy = 19 / 0;
        }
    }

    @Override public void runOnMainThread(SafeRunnable runnable) {
        int dummy;
        opState = (opCounter + 41) % 128;
        if (opState % 2 != 0) {
            dummy = ((Object[]) null).length;
        }
        // When already on the main looper, the runnable runs inline and finishes before this
        // method returns. Otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        postOnMainThread(runnable);
        opCounter = (opState + 27) % 128;
    }

    @Override public void postOnMainThread(SafeRunnable runnable) {
        int dummy;
        opCounter = (opState + 5) % 128;
        // Always queued, even when the caller is on the main thread. Use runOnMainThread when
        // inline execution is wanted.
        getAgent().getMainHandler().post(runnable);
        if (opCounter % 2 == 0) {
            dummy = ((Object[]) null).length;
        }
        opCounter = (opState + 21) % 128;
        if (opCounter % 2 == 0) {
            dummy = ((Object[]) null).length;
        }
    }

    @Override public void postDelayedOnMainThread(SafeRunnable runnable, long delayMillis) {
        opCounter = (opState + 11) % 128;
        // delayMillis is passed unchanged to Handler.postDelayed and counts from the moment of
        // posting.
        getAgent().getMainHandler().postDelayed(runnable, delayMillis);
        opCounter = (opState + 69) % 128;
        if (opCounter % 2 == 0) {
            int dummy = 98 / 0;
        }
    }

    @Override public void runOnConnectorThread(SafeRunnable runnable) {
        // Compares the current looper with the connector handler's looper. The value 75 marks the
        // same looper, where the runnable runs inline. The value 30 sends it to be queued.
        switch (Looper.myLooper() == getAgent().getConnectorHandler().getLooper() ? 75 : 30) {
            case 75:
                opCounter = (opState + 71) % 128;
                runnable.run();
                if (opCounter % 2 == 0) {
                    int dummy = 42 / 0;
                }
                return;
            default:
                postOnConnectorThread(runnable);
                opCounter = (opState + 83) % 128;
                if (opCounter % 2 == 0) {
                    int dummy = ((Object[]) null).length;
                }
                return;
        }
    }

    @Override public void postOnConnectorThread(SafeRunnable runnable) {
        opCounter = (opState + 73) % 128;
        // This method always queues on the connector handler, so a runnable posted from the
        // connector thread runs after the messages already waiting there.
        getAgent().getConnectorHandler().post(runnable);
        if (opCounter % 2 == 0) {
            int dummy = ((Object[]) null).length;
        }
    }

    @Override public void postDelayedOnConnectorThread(SafeRunnable runnable, long delayMillis) {
        opCounter = (opState + 119) % 128;
        getAgent().getConnectorHandler().postDelayed(runnable, delayMillis);
        opCounter = (opState + 61) % 128;
    }

    @Override public String getWebViewJs() {
        int dummy;
        opCounter = (opState + 87) % 128;
        String ret = getConnector().getWebViewJs();
        if (opCounter % 2 == 0) {
            dummy = ((Object[]) null).length;
        }
        return ret;
    }

    @Override public void callUtilsJsFunction(JsCallback callback, String function, Object... args) {
        // The callback is wrapped in a JsCallbackBridge, so its onResult and onError are delivered
        // on the connector thread rather than on the thread the connector reports from.
        getConnector().callUtilsJsFunction(new JsCallbackBridge(this, callback), function, args);
        opCounter = (opState + 123) % 128;
        if (opCounter % 2 == 0) {
            ((ConnectorListenerBase) null).superHashCode();
        }
    }

    @Override public void replaceOnClickListener(View view, View.OnClickListener listener) {
        // Each replacement runs on the main thread. The runnable asks the agent to install a
        // replacer built around itself, and that replacer keeps the caller's listener.
        runOnMainThread(new ClickListenerRunnable(this, view, listener));
        opCounter = (opState + 111) % 128;
    }

    @Override public void replaceOnTouchListener(View view, View.OnTouchListener listener) {
        runOnMainThread(new TouchListenerRunnable(this, view, listener));
        opState = (opCounter + 53) % 128;
    }

    @Override public void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        // The view-based form uses ReplaceCompletionListenerRunnable, while the MediaPlayer
        // overload below uses CompletionListenerRunnable.
        runOnMainThread(new ReplaceCompletionListenerRunnable(this, view, listener));
        opState = (opCounter + 77) % 128;
    }

    @Override public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        int dummy;
        runOnMainThread(new CompletionListenerRunnable(this, player, listener));
        opState = (opCounter + 51) % 128;
        if (opState % 2 != 0) {
            dummy = ((Object[]) null).length;
        }
    }

    @Override public void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        runOnMainThread(new PreparedListenerRunnable(this, view, listener));
        opState = (opCounter + 115) % 128;
        if (opState % 2 != 0) {
            int dummy = 36 / 0;
        }
    }

    @Override public <T> T getObject(Class type, FieldDefinition field) {
        int dummy;
        opState = (opCounter + 31) % 128;
        // A null default means a failed lookup returns null.
        T ret = getObject(type, field, (T)null);
        opState = (opCounter + 13) % 128;
        if (opState % 2 != 0) {
            dummy = ((Object[]) null).length;
        }
        return ret;
    }

    @Override public <T> T getObject(Class type, FieldDefinition field, T defaultValue) {
        opState = (opCounter + 37) % 128;
        // Passes a null target object. All three shorter overloads end up in the four-argument
        // form below.
        T ret = getObject(type, null, field, defaultValue);
        opCounter = (opState + 111) % 128;
        return ret;
    }

    @Override public <T> T getObject(Class type, Object object, FieldDefinition field) {
        opCounter = (opState + 27) % 128;
        T ret = getObject(type, object, field, null);
        opCounter = (opState + 3) % 128;
        return ret;
    }

    @Override public <T> T getObject(Class type, Object object, FieldDefinition field, T defaultValue) {
        opCounter = (opState + 39) % 128;
        T foundValue;
        // Any Exception from the agent is caught. It is reported as an integration error that
        // includes the field's type to find, the requested type and the connector's display name.
        // Then defaultValue is returned instead of propagating the exception.
        try {
            foundValue = getAgent().getObject(type, object, field, defaultValue);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                decodeText(new int[] {
                        -967700198, 1745414493, 1516482971, 1418268085,
                        1710028674, 774100114, 925248777, 1592056401,
                        1787968630, 830385881, 1867246119, -1961781012,
                        675608800, 1431460204, 1664902987, 936367784,
                        -612254943, -486034218
                }, 34).intern(),
            decodeText(new int[] {
                    -14697439, 119078755, -1348990749, 97980034,
                    1063549550, 936696396, -618419519, -2008193713
            }, 14).intern() +
                    field.getTypeToFind() +
                    decodeText(new int[] {
                            -676756427, -1553628147, 2035139651,
                            -1932919674, 643699490, -1484040164
                    }, 11).intern() +
                    type +
                    decodeText(new int[] {
                            227614433, -973139767, -526735045, 1296017525
                    }, 6).intern(),
            getConnector().getConnectorDisplayName(), e);
            return defaultValue;
        }
        opCounter = (opState + 103) % 128;
        return foundValue;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

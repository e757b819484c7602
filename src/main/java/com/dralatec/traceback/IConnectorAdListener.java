/*
 * Declares what a connector's ad listener offers: setup, registration and teardown, a current JSON
 * it holds, event sending, local-event registration on the connector or main thread, hand-off of
 * callbacks and safe runnables between threads, the web view script helpers, listener replacement
 * and reflective object reads. A connector adds each listener with addAdListener and ends all of
 * them together in shutdown.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import org.json.JSONObject;

/**
 * A connector's listener for its ad SDK: it sets up its listeners, registers for the local events
 * it needs, and reaches threads, events and fields through its connector's agent.
 */
public interface IConnectorAdListener {
    void setupListeners();

    void register();

    /**
     * DralatecConnector.shutdown calls this on every added listener and, for a
     * ConnectorListenerBase, then unregisters it from all its events before clearing the list.
     */
    void destroy();

    DralatecConnector getConnector();

    Context getContext();

    IAgent getAgent();

    JSONObject getCurrentJson();

    void setCurrentJson(JSONObject currentJson);

    void sendEvent(String name, JSONObject json);

    void registerForEvent(String eventId, LocalEvent event);

    void registerForEventOnMainThread(String eventId, LocalEvent event);

    void onCallbackReceived(CallbackSafeRunnable runnable);

    void onCallbackReceived(CallbackSafeRunnable runnable, boolean runOnMainThread);

    void runOnMainThread(SafeRunnable runnable);

    void postOnMainThread(SafeRunnable runnable);

    void postDelayedOnMainThread(SafeRunnable runnable, long delayMillis);

    void runOnConnectorThread(SafeRunnable runnable);

    void postOnConnectorThread(SafeRunnable runnable);

    void postDelayedOnConnectorThread(SafeRunnable runnable, long delayMillis);

    /**
     * DralatecConnector has public methods with these two names and signatures, which run the
     * script that loadUtilsJs stored.
     */
    String getWebViewJs();

    void callUtilsJsFunction(JsCallback callback, String function, Object... args);

    void replaceOnClickListener(View view, View.OnClickListener listener);

    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);

    <T> T getObject(Class type, FieldDefinition field);

    <T> T getObject(Class type, FieldDefinition field, T defaultValue);

    <T> T getObject(Class type, Object object, FieldDefinition field);

    <T> T getObject(Class type, Object object, FieldDefinition field, T defaultValue);
}

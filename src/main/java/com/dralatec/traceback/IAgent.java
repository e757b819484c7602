/*
 * Declares the services the SDK gives each connector: handlers for the main thread and the
 * connector thread, the current activity, JSON copying, reflective field and object look-ups, ad
 * web view search, activity listener setup, listener replacement on views and media players, and
 * error reports tagged with an integration. A DralatecConnector keeps one agent for its whole life
 * and hands it to its ad listeners.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * What the SDK gives every connector: its threads, JSON copies, field look-ups, the activity
 * listeners and the listener replacements.
 */
public interface IAgent {
    Handler getConnectorHandler();

    /**
     * DralatecConnector.callUtilsJsFunction posts its evaluateJavascript call through this
     * handler, because a WebView must be driven from the thread it belongs to.
     */
    Handler getMainHandler();

    /**
     * In callUtilsJsFunction its result is the activity handed straight to
     * getAdWebViewFromActivity.
     */
    Activity getCurrentActivity();

    JSONObject copyJSONObject(JSONObject json);

    JSONObject copyJSONObject(JSONObject json, boolean stripId);

    void copyJSONEntries(JSONObject target, JSONObject source);

    Field[] getFields(Object object, boolean includeSuperclasses);

    Field getFirstFieldOfType(Object object, Class type);

    Field getFirstFieldOfType(Class owner, Class type, int modifiers, int index);

    Field getFirstFieldWithPrefix(Class owner, String typePrefix);

    String getFirstString(Class owner, String prefix);

    <T> T getObject(Class type, Object object, FieldDefinition field, T defaultValue);

    ObjectField getObjectField(Object instance, ObjectField.ObjectComparator comparator,
                               ObjectField.ObjectUpdateListener listener, String packageName, int maxDepth);

    String extractPackageNameFromString(String text);

    /**
     * callUtilsJsFunction passes -1 and null here and takes a null result to mean there is no ad
     * web view, reporting an error to its callback instead of posting any script.
     */
    WebView getAdWebViewFromActivity(Activity activity, int maxDepth, ViewFilter filter);

    void setupActivityListener(JSONObject parameters);

    void removeActivityListener(JSONObject parameters);

    void replaceOnClickListener(View view, View.OnClickListener listener);

    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error, JSONObject details);
}

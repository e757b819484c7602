/*
 * Builds the SDK's parts in a fixed order in start(), each handed the parts made before it, and
 * takes them down again in stop(). Connectors reach it through the IAgent methods. These give them
 * a main-looper handler and a handler on a thread of its own, reflection helpers that search
 * declared fields by type, name prefix or modifiers, and a web view lookup in the current
 * activity's window. They also install listeners chained to the view's or player's own listener,
 * which is read from its private fields. getObjectField ties into ListenerManager: once a matching
 * field is found, a frame listener checks it again on every frame.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The agent every connector reaches. It also starts the SDK's parts and stops them again.
 */
public final class TracebackAgentImpl implements IAgent {
    /**
     * Names the connector handler thread and the event queue, and tags the log lines.
     */
    private static final String TAG = TracebackAgentImpl.class.getSimpleName();

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the HandlerThread started in the constructor; stop() quits its looper, and start()
     * does not make a new one.
     */
    private final Handler connectorHandler;
    /**
     * Parameters are kept as their JSON text, so two objects that print the same text count as one
     * entry.
     */
    private final List<String> activityListeners = new ArrayList<String>();

    ActivityTracker activityTracker;
    LocalBroadcaster broadcaster;
    KeyValueStore store;
    RemoteValueFetcher settings;
    ReportBuilder reportBuilder;
    ViewTracker viewTracker;
    PackageTracker packageTracker;
    FrameDispatcher frameDispatcher;
    AdConfig config;
    EventQueue queue;
    AdActionDispatcher actionDispatcher;
    EventSubmitter eventSubmitter;
    ConnectorManager connectorManager;
    AdListenerRegistry adListenerRegistry;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Kept so that a listener set before start() still reaches the registry when start() creates
     * it.
     */
    private AdListener adListener;

    public TracebackAgentImpl(Application application) {
        this.application = application;
        // The thread must be started before its looper is read; getLooper() waits until the
        // started thread has prepared its looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        connectorHandler = new Handler(thread.getLooper());
    }

    /**
     * Creates the SDK's parts and sets them going, each on the parts before it; a part that fails
     * stops the parts after it.
     */
    public final void start() throws Exception {
        activityTracker = ActivityTracker.getInstance(application, null);
        broadcaster = LocalBroadcaster.getInstance(application);
        // Clears the pause set by an earlier stop(), so local broadcasts go out again after a
        // restart.
        ListenerManager.getInstance().setPaused(false);
        // The store is named after the package, e.g. "com.example.app" gives
        // "com.example.app.traceback".
        store = new KeyValueStore(application, application.getPackageName() + ".traceback", null);
        // Reads the manifest meta-data; a missing package throws NameNotFoundException out of
        // start(), leaving every later part null, and a null metaData becomes an empty Bundle in
        // RemoteValueFetcher.
        settings = new RemoteValueFetcher(application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData);
        reportBuilder = new ReportBuilder(settings);
        viewTracker = new ViewTracker();
        packageTracker = new PackageTracker(application, store);
        packageTracker.refreshPackages();
        frameDispatcher = new FrameDispatcher(application, activityTracker);
        // Set before any connector starts, since ListenerManager drops frame listeners while it
        // holds no dispatcher.
        ListenerManager.getInstance().setFrameDispatcher(frameDispatcher);
        config = new AdConfig(application, store, reportBuilder);
        queue = new EventQueue(TAG, "queue.", store);
        actionDispatcher = new AdActionDispatcher(config, queue);
        eventSubmitter = new EventSubmitter(actionDispatcher, this);
        connectorManager = new ConnectorManager(application, viewTracker, config, activityTracker, eventSubmitter, this);
        // The callback only writes a debug line with this caller's file and line, not shown to the
        // app's developer.
        connectorManager.startConnectors(application, new SafeRunnable() {
            @Override
            public final void safeRun() {
                TraceLogger.logWithCallerLine(TAG, "connectors started", null, false, false);
            }
        });
        adListenerRegistry = new AdListenerRegistry();
        adListenerRegistry.register(application, packageTracker, eventSubmitter);
        // Passes on a listener that setAdListener() received before start() created the registry.
        adListenerRegistry.setAdListener(adListener);
        connectivityReceiver = new ConnectivityReceiver(application);
        // stop() unregisters this receiver and nulls the field, so a second stop() does not
        // unregister it again.
        application.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each of the three listeners gets the application and the action dispatcher, only once
        // every earlier part exists.
        for (Listener listener : new Listener[]{new AppsFlyerAttribution(), new AttributionFetcher(), new SingularAttribution()}) {
            listener.onReady(application, actionDispatcher);
        }
    }

    /**
     * Ends what {@link #start()} began, as far as it came.
     */
    public final void stop() {
        // Every part is checked for null because start() may have thrown before creating it.
        if (connectorManager != null) {
            connectorManager.shutdown();
        }
        if (activityTracker != null) {
            activityTracker.stop();
        }
        // Called on the class itself, whether or not start() created a dispatcher.
        FrameDispatcher.stop();
        if (broadcaster != null) {
            broadcaster.unregisterAll();
        }
        if (connectivityReceiver != null) {
            application.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        ListenerManager.getInstance().setPaused(true);
        // quitSafely() still runs the messages already due and then ends the connector thread;
        // later posts to connectorHandler are not run.
        connectorHandler.getLooper().quitSafely();
    }

    /**
     * Hands the host app's listener to the registry, now or once the registry is started.
     */
    public final void setAdListener(AdListener listener) {
        adListener = listener;
        if (adListenerRegistry != null) {
            adListenerRegistry.setAdListener(listener);
        }
    }

    @Override
    public final Handler getConnectorHandler() {
        return connectorHandler;
    }

    @Override
    public final Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public final Activity getCurrentActivity() {
        // Null before start(), and whenever the tracker holds no current activity.
        return activityTracker != null ? activityTracker.getCurrentActivity() : null;
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json) {
        return JsonUtils.copy(json);
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json, boolean stripId) {
        return JsonUtils.copyJson(json, stripId);
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source) {
        JsonUtils.merge(target, source);
    }

    @Override
    public final Field[] getFields(Object object, boolean includeSuperclasses) {
        List<Field> fields = new ArrayList<Field>();
        // With includeSuperclasses false the update sets c to null, so only the object's own class
        // is read; Object's fields are never included. For a B extending A, B's fields come first,
        // then A's.
        for (Class c = object.getClass(); c != null && c != Object.class; c = includeSuperclasses ? c.getSuperclass() : null) {
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields.toArray(new Field[0]);
    }

    @Override
    public final Field getFirstFieldOfType(Object object, Class type) {
        for (Field field : getFields(object, true)) {
            // isAssignableFrom lets a subtype match: a type of View accepts a TextView field,
            // while a primitive type matches only itself.
            if (type.isAssignableFrom(field.getType())) {
                return field;
            }
        }
        return null;
    }

    /**
     * The index-th declared field of the class whose type is the given one and whose modifiers
     * include the given ones (0: any).
     */
    @Override
    public final Field getFirstFieldOfType(Class owner, Class type, int modifiers, int index) {
        for (Field field : owner.getDeclaredFields()) {
            // Through short-circuiting, index is counted down only on fields that already match,
            // so index 1 returns the second match. The modifier test needs every given bit:
            // STATIC|FINAL needs both, and 0 passes any field.
            if (type.isAssignableFrom(field.getType()) && (field.getModifiers() & modifiers) == modifiers && index-- == 0) {
                return field;
            }
        }
        return null;
    }

    /**
     * The first field of the class or its superclasses whose type's name starts with the prefix.
     */
    @Override
    public final Field getFirstFieldWithPrefix(Class owner, String typePrefix) {
        // Unlike getFields, the walk reaches Object's own fields too and compares the type's full
        // name, e.g. a prefix of "android.webkit." matches a WebView field.
        for (Class c = owner; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().getName().startsWith(typePrefix)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * The value of the first static String field of the class that starts with the prefix.
     */
    @Override
    public final String getFirstString(Class owner, String prefix) {
        // Only the class's own static fields are read, so get(null) needs no instance; a field
        // that cannot be read is skipped and the search goes on.
        for (Field field : owner.getDeclaredFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    String value = (String) field.get(null);
                    if (value != null && value.startsWith(prefix)) {
                        return value;
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The first non-null value of the type's fields of the defined type, read on the object (static
     * fields when it is null); the default when there is none.
     */
    @Override
    public final <T> T getObject(Class type, Object object, FieldDefinition definition, T defaultValue) {
        for (Field field : type.getDeclaredFields()) {
            // A null object limits the search to static fields; with an object, static and
            // instance fields are both read.
            if (definition.getTypeToFind().isAssignableFrom(field.getType())
                    && (object != null || Modifier.isStatic(field.getModifiers()))) {
                field.setAccessible(true);
                try {
                    Object value = field.get(object);
                    if (value != null) {
                        // The cast is unchecked, so a value not of T fails with ClassCastException
                        // only where the caller uses it.
                        return (T) value;
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * Searches the instance's fields, and the objects of the package they lead to, down to the
     * depth, for a field whose value the comparator accepts. The listener is told each time a frame
     * finds the field holding another value.
     */
    @Override
    public final ObjectField getObjectField(Object instance, final ObjectField.ObjectComparator comparator,
                                            final ObjectField.ObjectUpdateListener listener, String packageName,
                                            int maxDepth) {
        if (instance == null) {
            return null;
        }
        // A null package name becomes an empty list; the finder gets every field of each object,
        // superclasses included, from getFields.
        final ObjectField field = ListenerManager.getInstance().getFieldFinder().find(instance,
                new ObjectFieldChecker() {
                    @Override
                    public boolean check(ObjectField candidate) {
                        return comparator.applies(candidate.getValue());
                    }
                },
                new FieldGetter() {
                    @Override
                    public Field[] get(Object object) {
                        return getFields(object, true);
                    }
                },
                packageName != null ? Collections.singletonList(packageName) : Collections.<String>emptyList(),
                maxDepth, false);
        // Without a frame dispatcher the listener is dropped by ListenerManager, and the field is
        // still returned.
        if (field != null && listener != null) {
            ListenerManager.getInstance().addFrameListener(new FrameListener() {
                // Starts from the value at the time the field was found, so only later changes are
                // told; values are compared by reference, so an equal but new object counts as a
                // change.
                private Object last = field.getValue();

                @Override
                public void onFrameChanged() {
                    Object value = field.getValue();
                    if (value != last) {
                        last = value;
                        listener.onObjectUpdated(value);
                    }
                }
            });
        }
        return field;
    }

    @Override
    public final String extractPackageNameFromString(String text) {
        // Only an id that looks like a dotted package name is returned: "?id=com.example.game"
        // gives "com.example.game", while "?id=game" gives null.
        return TracebackUtils.extractTrackingId(text);
    }

    /**
     * The first web view in the activity's window that the filter accepts; a depth of 1 searches
     * the window's children only, any other the whole tree.
     */
    @Override
    public final WebView getAdWebViewFromActivity(Activity activity, int maxDepth, ViewFilter filter) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // The search starts at the decor view and stops at the first match, so the list holds at
        // most one web view.
        List<View> views = ViewFinder.findViews(activity.getWindow().getDecorView(), WebView.class, null,
                maxDepth != 1, true, filter);
        return views.isEmpty() ? null : (WebView) views.get(0);
    }

    /**
     * Keeps the parameters of a connector's activity listener, once each.
     */
    @Override
    public final synchronized void setupActivityListener(JSONObject parameters) {
        // The check and the add run under the same lock, so two threads cannot add the same text
        // twice.
        if (!activityListeners.contains(parameters.toString())) {
            activityListeners.add(parameters.toString());
        }
    }

    @Override
    public final synchronized void removeActivityListener(JSONObject parameters) {
        // Removes one entry with the same text; nothing happens when there is none.
        activityListeners.remove(parameters.toString());
    }

    /**
     * Installs the listener on the view, chained with the view's own click listener.
     */
    @Override
    public final void replaceOnClickListener(View view, View.OnClickListener listener) {
        // mListenerInfo is read as View's field, then mOnClickListener on that object's own class;
        // a failure at either step leaves own null.
        View.OnClickListener own = (View.OnClickListener) readField(readField(view, View.class, "mListenerInfo"),
                null, "mOnClickListener");
        view.setOnClickListener(new ChainedClickListener(own, listener));
    }

    /**
     * Installs the listener on the view; the view's own touch listener still gets each touch.
     */
    @Override
    public final void replaceOnTouchListener(View view, final View.OnTouchListener listener) {
        final View.OnTouchListener own = (View.OnTouchListener) readField(readField(view, View.class, "mListenerInfo"),
                null, "mOnTouchListener");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // The new listener's result is ignored; the view's own listener alone decides
                // whether the touch is consumed, and without one the touch is not consumed.
                listener.onTouch(v, event);
                return own != null && own.onTouch(v, event);
            }
        });
    }

    @Override
    public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        // Any other kind of view is left as it is; the video view's own listener comes from its
        // private field and may be null.
        if (view instanceof VideoView) {
            ((VideoView) view).setOnCompletionListener(new ChainedCompletionListener(
                    (MediaPlayer.OnCompletionListener) readField(view, VideoView.class, "mOnCompletionListener"), listener));
        }
    }

    @Override
    public final void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        // The player's current listener is read from its private field and may be null.
        player.setOnCompletionListener(new ChainedCompletionListener(
                (MediaPlayer.OnCompletionListener) readField(player, MediaPlayer.class, "mOnCompletionListener"), listener));
    }

    @Override
    public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        if (view instanceof VideoView) {
            ((VideoView) view).setOnPreparedListener(new ChainedPreparedListener(
                    (MediaPlayer.OnPreparedListener) readField(view, VideoView.class, "mOnPreparedListener"), listener));
        }
    }

    @Override
    public final void sendErrorForIntegration(String tag, String message, String integration, Throwable error) {
        sendErrorForIntegration(tag, message, integration, error, null);
    }

    @Override
    public final void sendErrorForIntegration(String tag, String message, String integration, Throwable error,
                                              JSONObject details) {
        // The integration name becomes the log line's detail text, with the details appended when
        // they are non-null.
        TraceLogger.logEvent(tag, message, integration, error, details);
    }

    /**
     * The value of the named field declared by the class (the object's own class when null), or null.
     */
    private static Object readField(Object owner, Class declaring, String name) {
        // A null owner, as from a failed earlier readField, gives null, so calls can be nested.
        if (owner == null) {
            return null;
        }
        try {
            Field field = (declaring != null ? declaring : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access gives null rather than an exception.
            return null;
        }
    }
}

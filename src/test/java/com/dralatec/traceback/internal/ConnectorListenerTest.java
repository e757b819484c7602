/*
 * Tests the ad listener of a TestConnector built over the Robolectric application. Events heard on
 * the main thread are posted on to the connector's handler, so runConnectorThread idles the main
 * looper and then the connector looper before the tests check results. The tests cover: replacing
 * click and touch listeners while keeping the view's own ones; the order in which chained media
 * listeners run; relaying a local-broadcast event to the connector thread and unregistering it on
 * shutdown; the error path of a script call; reflective field look-up with a default; and keeping
 * the current JSON as a copy.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A connector's ad listener: listener replacement and chaining, events relayed to the connector
 * thread, script calls and field look-ups through the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorListenerTest {
    private Application application;
    private TestConnector connector;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Each test builds its own connector.
        connector = new TestConnector(application);
    }

    private void runConnectorThread() {
        // The main looper goes first, so anything it posts to the connector handler is queued
        // before that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connector.getAgent().getConnectorHandler().getLooper()).idle();
    }

    @Test
    public void replacedClickListenerHearsTheClickAndTheViewsOwnListenerStillDoes() {
        final List<String> heard = new ArrayList<String>();
        View view = new View(application);
        view.setOnClickListener(v -> heard.add("own"));

        // The view already has its own click listener. After the replacement, one click must reach
        // both listeners.
        connector.listener.replaceOnClickListener(view, v -> heard.add("connector"));
        view.performClick();
        runConnectorThread();

        assertTrue(heard.contains("own"));
        assertTrue(heard.contains("connector"));
        // A size of exactly 2 shows each listener ran once and neither was doubled.
        assertEquals(2, heard.size());
    }

    @Test
    public void replacedTouchListenerLeavesTheTouchToTheViewsOwnListener() {
        final List<Integer> touches = new ArrayList<Integer>();
        View view = new View(application);
        // The view's own touch listener returns true, that is, it consumes the touch.
        view.setOnTouchListener((v, event) -> true);

        // The connector's listener records the action. Its return value, the result of List.add,
        // must not be the one the view reports.
        connector.listener.replaceOnTouchListener(view, (v, event) -> touches.add(event.getAction()));
        // The arguments are downTime 0, eventTime now, ACTION_DOWN, x 1, y 1 and metaState 0.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        boolean handled = view.dispatchTouchEvent(down);
        runConnectorThread();

        assertTrue("the view's own listener decides", handled);
        assertEquals(1, touches.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) touches.get(0));
    }

    /**
     * Sending a local broadcast stops at a hidden string (the broadcaster's log tag), so the test
     * hands the Intent to the registered receiver as the broadcaster's main-thread handler does.
     */
    @Test
    public void chainedMediaListenersCallBothWhereTheOwnOneIsThere() {
        final List<String> heard = new ArrayList<String>();

        // The expected list shows that for "prepared" the own listener runs before the
        // connector's, while for "completion" the connector's runs first.
        new ChainedPreparedListener(player -> heard.add("own prepared"), player -> heard.add("prepared")).onPrepared(null);
        new ChainedCompletionListener(player -> heard.add("own completed"), player -> heard.add("completed")).onCompletion(null);
        // With a null own listener, only the connector's listener runs, and the null causes no
        // failure.
        new ChainedCompletionListener(null, player -> heard.add("completed alone")).onCompletion(null);

        assertEquals(List.of("own prepared", "prepared", "completed", "own completed", "completed alone"), heard);
    }

    @Test
    public void registeredEventIsRelayedToTheConnectorThreadUntilTheListenerUnregisters() throws Exception {
        final List<JSONObject> heard = new ArrayList<JSONObject>();
        final List<Looper> loopers = new ArrayList<Looper>();
        connector.listener.registerForEvent("relayed", new LocalEvent() {
            @Override
            public void onEvent(JSONObject json, Object... params) {
                heard.add(json);
                loopers.add(Looper.myLooper());
            }
        });
        // Finds the receiver that registerForEvent left with the local broadcaster for the
        // "relayed" action.
        BroadcastReceiver receiver = receiverFor("relayed");

        // The extra carries the JSON as text. The listener hands the callback a JSONObject parsed
        // back from it, with n equal to 1.
        receiver.onReceive(application, new Intent("relayed")
                .putExtra(StringTable.activityInfoExtra, new JSONObject().put("n", 1).toString()));
        runConnectorThread();
        // Shutting down before the asserts lets the last check show that shutdown removed the
        // receiver for "relayed".
        connector.shutdown();

        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0).getInt("n"));
        // The callback ran on the connector handler's looper, not on the main looper that
        // delivered the Intent.
        assertSame(connector.getAgent().getConnectorHandler().getLooper(), loopers.get(0));
        assertNull(receiverFor("relayed"));
    }

    /**
     * Returns the first receiver any of whose filters has the action, or null if none does. It
     * holds the receivers map's monitor for the whole scan.
     */
    private BroadcastReceiver receiverFor(String action) {
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(application);
        synchronized (broadcaster.receivers) {
            for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : broadcaster.receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.hasAction(action)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void scriptCallWithoutAnAdWebViewGivesAnErrorOnTheConnectorThread() {
        final List<String> errors = new ArrayList<String>();
        final List<Looper> loopers = new ArrayList<Looper>();
        // No ad WebView exists in this test. The callback must get exactly one error that names
        // the function "measure", delivered on the connector thread.
        connector.listener.callUtilsJsFunction(new JsCallback() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onError(String error) {
                errors.add(error);
                loopers.add(Looper.myLooper());
            }
        }, "measure");
        runConnectorThread();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("measure"));
        assertSame(connector.getAgent().getConnectorHandler().getLooper(), loopers.get(0));
    }

    /**
     * Fixture for the look-up test: count is an instance Integer set to 3, shared is a static
     * String, and label is an instance String left null. No field is a Long.
     */
    static final class Holder {
        static String shared = "static";
        private final Integer count = 3;
        private String label;
    }

    @Test
    public void objectLookUpReadsTheFirstSetFieldOfTheTypeOrGivesTheDefault() {
        Holder holder = new Holder();

        // The three-argument form reads count from the given instance. The form with no instance
        // is expected to give the static "static". With no Long field, the four-argument form
        // returns its default, "none".
        assertEquals(Integer.valueOf(3), connector.listener.getObject(Holder.class, holder, new FieldDefinition(Integer.class)));
        assertEquals("static", connector.listener.getObject(Holder.class, new FieldDefinition(String.class)));
        assertEquals("none", connector.listener.getObject(Holder.class, holder, new FieldDefinition(Long.class), "none"));
    }

    @Test
    public void currentJsonIsKeptAsACopyWithoutTheStrippedKey() throws Exception {
        // The stripped key is added so the test can check it is not kept.
        JSONObject json = new JSONObject().put("a", 1).put(StringTable.strippedKey, "id");
        connector.listener.setCurrentJson(json);
        // Changing the original after the set shows the listener kept its own copy: a still reads
        // 1.
        json.put("a", 2);

        JSONObject current = connector.listener.getCurrentJson();
        assertEquals(1, current.getInt("a"));
        assertFalse(current.has(StringTable.strippedKey));
        // No activity was started in this test, so the agent has no current activity.
        assertNull(connector.listener.getAgent().getCurrentActivity());
    }
}

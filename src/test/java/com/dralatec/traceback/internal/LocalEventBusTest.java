/*
 * Exercises the path from a LocalEvent to LocalBroadcaster. Registering through TracebackUtils or
 * LocalEventManager puts the event's BroadcastReceiver into the broadcaster's receivers map, and
 * unregistering takes it out. The receiver turns the JSON string extra of an incoming Intent back
 * into a JSONObject and passes it to onEvent. The anonymous event records each JSON and the number
 * of extra params it gets, so tests can assert on exactly what was delivered.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local event bus. Sending a broadcast stops at a hidden string (the broadcaster's log tag), so
 * these tests check the registrations and hand Intents to the receivers as the broadcaster does.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalEventBusTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<JSONObject> heard = new ArrayList<JSONObject>();
    private final List<Integer> paramCounts = new ArrayList<Integer>();
    /**
     * heard and paramCounts grow together, one entry per onEvent call, so index 0 of each holds
     * the first delivery.
     */
    private final LocalEvent event = new LocalEvent() {
        @Override
        public void onEvent(JSONObject json, Object... params) {
            heard.add(json);
            paramCounts.add(params.length);
        }
    };

    @Test
    public void registeredEventTurnsItsIntentBackIntoTheJsonUntilUnregistered() throws Exception {
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(application);
        TracebackUtils.registerBroadcast(application, "bus", event);
        assertTrue(broadcaster.receivers.containsKey(event.getBroadcastReceiver()));

        // The JSON travels as a string under the activityInfoExtra key, and the receiver parses it
        // back. So heard ends up holding an object that maps k to v.
        event.getBroadcastReceiver().onReceive(application, new Intent("bus")
                .putExtra(StringTable.activityInfoExtra, new JSONObject().put("k", "v").toString()));
        LocalEventManager.unregister(application, event);

        assertEquals("v", heard.get(0).getString("k"));
        assertEquals(0, (int) paramCounts.get(0));
        assertFalse(broadcaster.receivers.containsKey(event.getBroadcastReceiver()));
    }

    @Test
    public void intentWithoutJsonGivesAnEmptyJson() {
        // The receiver is called directly without any registration. This shows that an Intent with
        // no JSON extra still reaches onEvent, with an empty JSONObject and no params.
        event.getBroadcastReceiver().onReceive(application, new Intent("bus"));

        assertEquals(0, heard.get(0).length());
        assertEquals(0, (int) paramCounts.get(0));
    }

    @Test
    public void unregisterAllDropsEveryReceiver() {
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(application);
        LocalEventManager.register(application, "one", event);
        LocalEventManager.register(application, "two", new LocalEvent() {
            @Override
            public void onEvent(JSONObject json, Object... params) {
            }
        });

        broadcaster.unregisterAll();

        assertTrue(broadcaster.receivers.isEmpty());
    }
}

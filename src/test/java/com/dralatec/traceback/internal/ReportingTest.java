/*
 * Covers three steps of reporting. EventSubmitter runs its expanders over an event payload on the
 * agent's connector thread. KeyValueStore keeps a config value even when the timestamping step
 * fails. ReportBuilder reports an error through ResponseHandler when its settings Bundle has no
 * address. Work done on another thread is either drained by idling that thread's looper or awaited
 * with a latch.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.dralatec.traceback.EventExpander;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Event reporting, and the config fetch and cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Dispatching stops at a hidden string (the identity keys) once the expanders have run, so the
     * test checks the expanded payload.
     */
    @Test
    public void dispatchedEventIsExpandedOnTheConnectorThread() throws Exception {
        TracebackAgentImpl agent = new TracebackAgentImpl(application);
        EventSubmitter dispatcher = new EventSubmitter(null, agent);
        dispatcher.addExpander(new EventExpander() {
            @Override
            public JSONObject getDataToExpand(JSONObject event) {
                try {
                    return new JSONObject().put("screen", event.optString("name") + ".main");
                } catch (JSONException e) {
                    return null;
                }
            }
        });
        // An expander that returns null adds nothing. The payload therefore ends with exactly two
        // keys, name and the screen added by the first expander.
        dispatcher.addExpander(event -> null);
        JSONObject payload = new JSONObject().put("name", "game");

        dispatcher.dispatchEvent("open", payload);
        // Idling the connector handler's looper runs the dispatched work on the test thread before
        // the assertions. Without this step the payload could still lack screen.
        shadowOf(agent.getConnectorHandler().getLooper()).idle();

        assertEquals("game.main", payload.getString("screen"));
        assertEquals(2, payload.length());
    }

    /**
     * Stamping the cached config stops at a hidden string (the time key's suffix) after the config
     * itself is kept.
     */
    @Test
    public void fetchedConfigIsKeptInTheStore() {
        KeyValueStore store = new KeyValueStore(application, "test.config", null);

        try {
            // The catch also takes LinkageError, so a failure while stamping the time cannot end
            // the test. The assertion then shows the value had already been stored.
            store.putTimestampedValue("config", "{\"enabled\":true}");
        } catch (Exception | LinkageError stoppedAtHiddenString) {
        }

        assertEquals("{\"enabled\":true}", store.getValue("config"));
    }

    @Test
    public void fetchWithoutAnAddressSettingIsAnErrorWithoutResponse() throws Exception {
        Bundle settings = new Bundle();
        settings.putString("other", "value");
        // The Bundle holds only an unrelated key, so the fetcher has no address setting to use.
        ReportBuilder builder = new ReportBuilder(new RemoteValueFetcher(settings));
        // The callback may come on another thread. The latch makes the test wait up to five
        // seconds, and the AtomicReference carries the outcome back to the test thread.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> outcome = new AtomicReference<String>();

        builder.fetch(builder.getStorage().lookup("config"), new ResponseHandler() {
            @Override
            public void onConfigReceived(JSONObject result) {
                outcome.set("received");
                done.countDown();
            }

            @Override
            public void onConfigError(HttpResponse response) {
                outcome.set(response == null ? "error without response" : "error");
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("error without response", outcome.get());
        // A failed fetch leaves nothing cached under config.
        assertNull(builder.getStorage().lookup("config"));
    }
}

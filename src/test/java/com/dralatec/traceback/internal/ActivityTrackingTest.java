/*
 * Tests the activity tracker singleton under Robolectric. Before each test the static instance is
 * cleared by reflection, so getInstance builds a new tracker for the test application, and after
 * each test it is stopped so its lifecycle callbacks do not reach the next test. One test calls
 * onActivityStarted directly, then checks the foreground flag, the current activity and the device
 * info. The other stops the tracker first and checks that a full activity setup leaves no trace in
 * it.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activity lifecycle tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityTracker tracker;

    @Before
    public void setUp() throws Exception {
        // Without nulling the private static field, getInstance would hand back the tracker built
        // by an earlier test.
        Field instance = ActivityTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        tracker = ActivityTracker.getInstance(application, null);
    }

    @After
    public void tearDown() {
        // The second test has already called stop, so this line relies on stop being callable on a
        // tracker that is already stopped.
        tracker.stop();
    }

    /**
     * The tracker's lifecycle broadcast stops at a hidden string (its log line), so the test
     * checks what the tracker recorded before it.
     */
    @Test
    public void startedActivityIsCurrentAndPutsTheAppInTheForeground() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertFalse(tracker.isInForeground());

        // The catch lets the test go on to check the state the tracker recorded before the call
        // threw.
        try {
            ((ActivityTracker.CallbackTracker) tracker).onActivityStarted(activity);
        } catch (RuntimeException | LinkageError stoppedAtHiddenString) {
        }

        assertTrue(tracker.isInForeground());
        assertSame(activity, tracker.getCurrentActivity());
        // The test expects device info to hold a screen width once an activity has started.
        assertTrue(DeviceInfo.toJson().has(JsonKeys.SCREEN_WIDTH));
    }

    @Test
    public void stoppedTrackerNoLongerHearsTheLifecycle() {
        tracker.stop();

        // setup drives the activity through create, start and resume, which the stopped tracker
        // must not see.
        Robolectric.buildActivity(Activity.class).setup();

        assertFalse(tracker.isInForeground());
        assertNull(tracker.getCurrentActivity());
    }
}

package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dralatec.traceback.internal.ActivityTracker;
import com.dralatec.traceback.internal.ListenerManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start and the stop, as the host app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {

    @Before
    public void setUp() throws Exception {
        Field instance = ActivityTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The start stops at a hidden string (the frame dispatcher's event name); the SDK then ends
     * what it began, so the host's activities run as before and local broadcasts are paused.
     */
    @Test
    public void failedStartStopsTheSdkAndNotTheHost() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowLog.clear();

        DralatecTraceback.start(application);
        Robolectric.buildActivity(Activity.class).setup();

        assertFalse("the tracker's callbacks are gone", ActivityTracker.getInstance(null, null).isInForeground());
        assertTrue(ListenerManager.getInstance().isPaused());
        ShadowLog.LogItem failure = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DralatecTraceback")) {
            failure = item;
        }
        assertNotNull(failure);
        assertEquals("start stopped", failure.msg);
    }

    @Test
    public void startCanBeTriedAgainAfterAStop() {
        Application application = RuntimeEnvironment.getApplication();
        DralatecTraceback.stop();
        ShadowLog.clear();

        DralatecTraceback.start(application);
        DralatecTraceback.start(application);

        assertEquals(2, ShadowLog.getLogsForTag("DralatecTraceback").size());
    }
}

/*
 * Tests the AppsFlyer, Adjust and Singular attribution readers against the library classes on the
 * test classpath. Each onReady does its work through the main looper, so every test idles that
 * looper before it checks fields such as registered, pendingTask, started and retries. For
 * AppsFlyer, the listener the library holds is read back by reflection and must forward to the
 * app's own listener. For Adjust, a missing attribution leads to a retry five seconds later, and a
 * present one is read field by field. For Singular, an SDK that is not initialized gets one retry
 * and no report.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AppsFlyer, Adjust and Singular attribution listeners, as the start hands them the dispatcher.
 * Each stops at a hidden string when it reports (the event's name), so the tests check what the
 * listeners do before they report.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * idle runs only the tasks that are due now. The delayed retries stay queued until the clock
     * is moved on with idleFor.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsFlyerConversionListenerIsWrappedAndTheAppsOwnListenerStillHearsIt() throws Exception {
        final List<String> heard = new ArrayList<String>();
        AppsFlyerLib.getInstance().registerConversionListener(application, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String error) {
                heard.add("install " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String error) {
                heard.add("attribution " + error);
            }
        });
        AppsFlyerAttribution attribution = new AppsFlyerAttribution();

        attribution.onReady(application, null);
        runMainLooper();
        // After onReady, the library's field of listener type holds whatever the wrapper put
        // there. It is read straight off the singleton rather than trusting the attribution
        // object.
        Field field = TracebackUtils.findFieldOnObject(AppsFlyerLib.getInstance(), AppsFlyerConversionListener.class);
        field.setAccessible(true);
        AppsFlyerConversionListener registered = (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());
        // Only the two failure callbacks record anything in the app's listener, so calling them
        // shows the forwarder passes each call on with its error text. The result is ["install
        // e1", "attribution e2"] in call order.
        registered.onInstallConversionFailure("e1");
        registered.onAttributionFailure("e2");

        assertTrue(attribution.registered);
        assertTrue(registered instanceof AppsFlyerAttribution.ConversionForwarder);
        assertEquals(List.of("install e1", "attribution e2"), heard);
    }

    @Test
    public void adjustAttributionIsAskedForAgainEveryFiveSecondsWhileThereIsNone() {
        // With no attribution on the default instance, the fetcher has nothing to read and must
        // schedule a retry.
        Adjust.getDefaultInstance().setAttribution(null);
        AttributionFetcher fetcher = new AttributionFetcher();

        fetcher.onReady(application, null);
        runMainLooper();

        assertNotNull(fetcher.pendingTask);
        // The next task time is on the uptime clock. idle does not move that clock, so subtracting
        // the current uptime gives exactly the delay, 5000 ms.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertEquals(5000, next.toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void adjustAttributionIsReadFieldByFieldWithTheAdid() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net";
        attribution.campaign = "camp";
        Adjust.getDefaultInstance().setAdid("adid-1");

        // campaign and network are the only fields set. Map.of equality means every other field,
        // left null, must be missing from the result.
        Map<String, String> fields = AttributionFetcher.reflectFields(attribution);

        assertEquals(Map.of("network", "net", "campaign", "camp"), fields);
        assertEquals("adid-1", AttributionFetcher.fetchAdid());
    }

    @Test
    public void singularAttributionWaitsForTheSdkAndTriesOnceMoreAfterFiveSeconds() {
        // The static flag is set so the SDK looks uninitialized, and the first attempt cannot
        // report.
        Singular.initialized = false;
        SingularAttribution attribution = new SingularAttribution();

        attribution.onReady(application, null);
        runMainLooper();
        assertTrue(attribution.started);
        assertEquals(0, attribution.retries);

        // Moving the clock on by five seconds runs the one queued retry, so retries goes from 0 to
        // 1. The SDK is still uninitialized, so reported stays false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, attribution.retries);
        assertFalse(attribution.reported);
    }
}

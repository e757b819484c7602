/*
 * Tests ViewTracker, WebViewTracker and WebViewClientWrapper. The tests fill and read
 * ViewTracker's views and listeners collections directly, so no window is needed.
 * ListenerRegistrar adds a listener and replays the views already held to it. WebViewTracker finds
 * a tracked container of a given class name and takes the WebView inside it. The wrapper passes
 * WebViewClient callbacks on to the client it wraps.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * View tracking, web view tracking and the web view client wrapper. Reading the window's views on a
 * frame change stops at a hidden string (the reflected names), so the tests start from views the
 * tracker already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTrackingTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void newListenerGetsTheViewsAlreadyTrackedAndJoinsTheListeners() {
        ViewTracker tracker = new ViewTracker();
        View first = new View(application);
        // Added straight to the views collection, so the listener can only learn of this view from
        // the replay that ListenerRegistrar does.
        tracker.views.add(first);
        final List<View> attached = new ArrayList<View>();
        ViewTracker.ViewListener listener = new ViewTracker.ViewListener() {
            @Override
            public void onViewAttached(View view) {
                attached.add(view);
            }

            @Override
            public void onViewDetached(View view) {
            }
        };

        // Calling run directly does the work on the test thread, so both the replay and the new
        // entry in listeners are in place when it returns.
        new ListenerRegistrar(tracker, listener).run();

        assertEquals(Arrays.asList(first), attached);
        assertTrue(tracker.listeners.contains(listener));
    }

    /**
     * Posting that the view is shown stops at a hidden string (the parameters' extra names), after
     * the tracker has attached the web view.
     */
    @Test
    public void trackedViewOfTheTypeHasItsWebViewAttached() {
        ViewTracker viewTracker = new ViewTracker();
        LinearLayout root = new LinearLayout(application);
        FrameLayout ad = new FrameLayout(application);
        WebView webView = new WebView(application);
        ad.addView(webView);
        root.addView(ad);
        // Only the root is tracked. The FrameLayout and its WebView are reached through the root's
        // children, with FrameLayout's class name given as the type to match.
        viewTracker.views.add(root);

        WebViewTracker tracker = new WebViewTracker(application, viewTracker, null, FrameLayout.class.getName(), null);
        // The namespace is ads and the one JS name is measure, so buildJsCall joins them with a
        // dot into ads.measure.
        tracker.track("ads", true, false, Arrays.asList("measure"), null, false, false, null);
        // Idling the main looper runs any work that track queued on the main thread, so the
        // WebView is set before getWebView is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(webView, tracker.getWebView());
        assertEquals("ads.measure", tracker.buildJsCall("measure"));
    }

    @Test
    public void wrapperForwardsToTheWrappedClient() {
        final List<String> calls = new ArrayList<String>();
        WebViewClient own = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                calls.add("started " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("app:");
            }
        };
        WebViewClientWrapper wrapper = new WebViewClientWrapper(own, "https://ads.example/");
        WebView webView = new WebView(application);

        wrapper.onPageStarted(webView, "https://ads.example/page", null);

        assertEquals(Arrays.asList("started https://ads.example/page"), calls);
        // The override decision comes from the wrapped client's check for the app: prefix. That
        // gives true for app:open and false for the https address.
        assertTrue(wrapper.shouldOverrideUrlLoading(webView, "app:open"));
        assertFalse(wrapper.shouldOverrideUrlLoading(webView, "https://ads.example/next"));
        assertSame(own, wrapper.getWrappedWebViewClient());
        assertTrue(wrapper.hasWrappedClient());
        // A wrapper with no wrapped client returns false, even for the app: URL that the own
        // client would take.
        assertFalse(new WebViewClientWrapper(null, null).shouldOverrideUrlLoading(webView, "app:open"));
    }
}

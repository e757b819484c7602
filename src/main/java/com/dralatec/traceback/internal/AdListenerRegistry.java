/*
 * Receives ad-related local broadcasts, adds derived fields to each JSON event and forwards it
 * under an event id to the EventSubmitter passed to register. Each callback posts its work to one
 * worker looper, so handlers run one at a time in arrival order. The handlers share per-package
 * state (shown set, impression counts, request counts, ready flags) and the sessionStart clock,
 * which later events read. Some events also feed handleAdShown, which may synthesize a shown
 * event, and ensureAdvertiserId, which records uninstalled advertiser packages in the
 * PackageTracker. register must run before any broadcast arrives, because every handler uses
 * packageTracker and eventSink.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for registering event listeners and dispatching
 * the relevant event callbacks
 */
public final class AdListenerRegistry {

    /**
     * Each decode call multiplies this key by the character's index and XORs the low 16 bits of
     * the product into the table entry, together with that call's mask.
     */
    private static long stringKey = -4979147735041845261L;
    /**
     * Packed character table filled once by the static initializer with 761 chars. Each decode
     * call reads entries offset to offset+length-1, so every offset/length pair must stay below
     * 761.
     */
    private static char[] stringTable;

    /*
     * Registered ad package listener
     */
    private AdListener adListener;
    /**
     * Set by register. ensureAdvertiserId asks it whether a tracking id is installed and saves an
     * entry when it is not.
     */
    private PackageTracker packageTracker;
    /**
     * Receives every event that leaves dispatchEvent. Because it is only set in register, a
     * handler that ran before register would fail here.
     */
    private EventSubmitter eventSink;

    /**
     * Reference point for ELAPSED_TIME. It starts at construction time and is reset by the
     * ANALYTICS broadcast and by every full-screen show in handleAdShown.
     */
    private long sessionStart = System.currentTimeMillis();
    /**
     * TIME of the latest ADCLOSED event. A ONCE close within 2000 ms of it does not synthesize a
     * shown event. Starting at 0 means the first close never hits that limit when TIME is a real
     * clock value.
     */
    private long lastClosedTime = 0;
    /**
     * Package keys currently treated as displayed. handleAdShown adds to it and ADCLOSED removes
     * from it. A full-screen show of a key already present is dropped unless NEXT_ONCE is set.
     */
    private Set<String> shownAds = new HashSet<>();
    /**
     * Per-package count of ADSHOWSTART events without ONCE_FLAG. handleAdShown resets it to 0, so
     * the count runs from the most recent shown event.
     */
    private Map<String, Integer> impressionCounts = new HashMap<>();
    /**
     * Per-package request count. LOADSUCCESS and RQSUCCESS increment it, and a full-screen show
     * resets it to 0. Once it exceeds 1, putRequestCount attaches it to events.
     */
    private Map<String, Integer> requestCounts = new HashMap<>();
    /**
     * Set true by LOADSUCCESS and false by a full-screen show. RQSUCCESS only increments
     * requestCounts while this flag is not true.
     */
    private Map<String, Boolean> readyFlags = new HashMap<>();

    private Handler mainHandler;
    /**
     * Every EventCallback handler runs on this thread, so the handlers read and write the HashMap
     * and HashSet state from one thread only.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    static {
        try {
            char[] table = new char[761];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 761);
            stringTable = table;
        } catch (Throwable t) {
            // rethrow gets any Throwable past the compiler's checked-exception rules. The JVM then
            // reports it as a failure of class initialization.
            throw rethrow(t);
        }
    }

    public AdListenerRegistry() {
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread(decode(22, '\0', 0).intern());
        // The thread must be started before getLooper is called: HandlerThread.getLooper returns
        // null for a thread that is not alive, and otherwise blocks until the looper is prepared.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /*
     * Dispatch a global Event
     */
    final void dispatchEvent(String eventId, JSONObject event) {
        // RAW_DATA is removed when it is missing or empty, so the submitter never receives a blank
        // package key.
        if (event.optString(StringTable.RAW_DATA, "").equals("")) {
            event.remove(StringTable.RAW_DATA);
        }
        event.optBoolean(StringTable.ONCE, false);
        // ONCE only steers handler logic in this class and is stripped from every forwarded event.
        event.remove(StringTable.ONCE);
        eventSink.dispatchEvent(eventId, event);
    }

    /*
     * Register all incoming event listeners
     */
    public final void register(Context context, PackageTracker packageTracker, EventSubmitter eventSink) {
        // The collaborators are stored before any broadcast is registered, so handlers queued
        // afterwards always find them set.
        this.packageTracker = packageTracker;
        this.eventSink = eventSink;

        // ANALYTICS only restarts the elapsed-time clock and leaves the per-package counters
        // alone.
        TracebackUtils.registerBroadcast(context, StringTable.ANALYTICS, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                sessionStart = System.currentTimeMillis();
            }
        });

        // ADSHOWN goes through handleAdShown, which can drop it as a repeat full-screen show or
        // silence it.
        TracebackUtils.registerBroadcast(context, StringTable.ADSHOWN, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                handleAdShown(event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ADDISPLAY, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                dispatchEvent(decode(19, '\0', 38).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.SHOWSTART, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // Both the timestamp and the dispatch move 5 ms later. For example, TIME 1000
                // becomes 1005, and the event is forwarded roughly 5 ms afterwards.
                putElapsedTime(event);
                fillAdvertiserId(event);
                try {
                    if (event.has(StringTable.TIME)) {
                        event.put(StringTable.TIME, event.optLong(StringTable.TIME) + 5);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(23, '\uaa64', 85).intern(), e);
                }
                // new Handler() binds to the looper of the calling thread, which here is the
                // worker thread, so DelayedDispatch also runs on the worker.
                new Handler().postDelayed(new DelayedDispatch(AdListenerRegistry.this, event), 5L);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.LOADSTART, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                dispatchEvent(decode(11, '\ue12d', 108).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.LOADFAIL, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // Failed loads get ELAPSED_TIME for full-screen types only, then go straight to
                // the submitter.
                putElapsedTime(event);
                dispatchEvent(decode(11, '\0', 119).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ADSHOWSTART, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // The copy is taken before any enrichment, so a shown event synthesized from it
                // carries none of the fields added below.
                JSONObject copy = JsonUtils.copy(event);

                String packageName = event.optString(StringTable.RAW_DATA, "");
                boolean onceFlag = event.optBoolean(StringTable.ONCE_FLAG);

                // Only shows without ONCE_FLAG are counted. For example, the third such show of
                // package p since its last shown event raises the count to 3, and the event then
                // carries that 3.
                if (!onceFlag) {
                    Integer count = impressionCounts.get(packageName);
                    impressionCounts.put(packageName, (count == null ? 0 : count) + 1);
                }

                fillAdvertiserId(event);
                ensureAdvertiserId(event);

                // Full-screen means any type except BANNER, NATIVE, NATIVE_HTML and EXTERNAL. If
                // AD_TYPE is missing, getInt throws and isFullScreen stays false, so no
                // synthesized shown event follows.
                boolean isFullScreen = false;
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                    isFullScreen = adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL;

                    if (!event.has(StringTable.ELAPSED_TIME) && isFullScreen) {
                        // For example, TIME 12000 with sessionStart 10000 gives ELAPSED_TIME 2000.
                        // Without TIME, the current clock is used instead.
                        event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                    }
                    // A first impression stays untagged; only counts of 2 or more are written.
                    if (!onceFlag && impressionCounts.get(packageName) > 1) {
                        event.put(decode(8, '\u5bd7', 191).intern(), impressionCounts.get(packageName));
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(49, '\0', 199).intern());
                }

                final String eventId;

                boolean once = event.optBoolean(StringTable.ONCE);
                // A ONCE show of a full-screen package that is not yet marked shown first produces
                // a shown event from the untouched copy, ahead of this event's own dispatch.
                if (once && isFullScreen && !shownAds.contains(packageName)) {
                    handleAdShown(copy);
                }

                // With ONCE_FLAG, the event goes out under the same id that the RQFAIL handler
                // uses.
                if (onceFlag) {
                    eventId = decode(11, '\u1258', 180).intern();
                } else {
                    eventId = decode(10, '\u4025', 248).intern();
                }

                dispatchEvent(eventId, event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ADSTATUS, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // The removed key is the one ensureAdvertiserId uses for the expiration it stores
                // in PackageTracker entries.
                event.remove(decode(9, '\ubb1f', 258).intern());
                dispatchEvent(decode(13, '\0', 267).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.TIMED_EVENT, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                try {
                    // Applies the same full-screen elapsed-time rule as putElapsedTime, inline. A
                    // missing AD_TYPE logs an error but the event is still dispatched.
                    Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                    boolean isFullScreen = adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL;
                    if (!event.has(StringTable.ELAPSED_TIME) && isFullScreen) {
                        event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(51, '\0', 280).intern());
                }
                dispatchEvent(decode(12, '\ufd42', 331).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.TIMED_ACTION, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                try {
                    // Same inline elapsed-time rule as the timed-event handler, with a different
                    // log message and event id.
                    Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                    boolean isFullScreen = adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL;
                    if (!event.has(StringTable.ELAPSED_TIME) && isFullScreen) {
                        event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(50, '\0', 343).intern());
                }
                dispatchEvent(decode(11, '\u60e1', 393).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.TIMED_UPDATE, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                try {
                    // Same inline elapsed-time rule again, for timed updates.
                    Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                    boolean isFullScreen = adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL;
                    if (!event.has(StringTable.ELAPSED_TIME) && isFullScreen) {
                        event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(48, '\0', 404).intern());
                }
                dispatchEvent(decode(9, '\0', 452).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.RQFAIL, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // Failed requests first resolve the tracking id and may record an uninstalled
                // package before elapsed time is added.
                ensureAdvertiserId(event);
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                    boolean isFullScreen = adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL;
                    if (!event.has(StringTable.ELAPSED_TIME) && isFullScreen) {
                        event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(50, '\0', 130).intern());
                }
                dispatchEvent(decode(11, '\u1258', 180).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ADCLOSED, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // A ONCE close for a package never marked shown synthesizes a shown event first,
                // but only more than 2000 ms after the previous close. For example, with
                // lastClosedTime 5000, TIME 6500 gives a gap of 1500 and no synthesis, while TIME
                // 7500 synthesizes one.
                String packageName = event.optString(StringTable.RAW_DATA, "");

                boolean once = event.optBoolean(StringTable.ONCE);
                if (once && !shownAds.contains(packageName)) {
                    if ((event.optLong(StringTable.TIME, System.currentTimeMillis()) - lastClosedTime) > 2000) {
                        handleAdShown(JsonUtils.copy(event));
                    }
                }

                putElapsedTime(event);
                fillAdvertiserId(event);
                // When AD_TYPE is missing, optInt yields 0, and that 0 is what fromInt receives.
                if (adListener != null) {
                    adListener.adClosed(
                            event.optString(StringTable.CUSTOM),
                            Advertising.AdType.fromInt(event.optInt(StringTable.AD_TYPE)));
                }
                dispatchEvent(decode(9, '\ue432', 617).intern(), event);

                // Removing the key only after dispatch lets the next show of this package pass
                // handleAdShown's repeat check. lastClosedTime then anchors the 2000 ms window for
                // the next close.
                shownAds.remove(packageName);
                lastClosedTime = event.optLong(StringTable.TIME, System.currentTimeMillis());
            }
        });


        TracebackUtils.registerBroadcast(context, StringTable.LOADSUCCESS, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // The package is marked ready and its request count incremented. For example, a
                // second load makes the count 2, and the event then carries it.
                String packageName = event.optString(StringTable.RAW_DATA, "");
                readyFlags.put(packageName, true);

                Integer cnt = requestCounts.get(packageName);
                requestCounts.put(packageName, (cnt != null ? cnt : 0) + 1);
                cnt = requestCounts.get(packageName);
                if (cnt != null && cnt > 1) {
                    putRequestCount(event);
                }
                putElapsedTime(event);

                dispatchEvent(decode(13, '\0', 626).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.STARTRQ, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // The request count is only read here, never incremented, and is attached when
                // above 1.
                String packageName = event.optString(StringTable.RAW_DATA, "");
                Number number = requestCounts.get(packageName);
                int count = number != null ? number.intValue() : 0;
                if (count > 1) {
                    putRequestCount(event);
                }
                putElapsedTime(event);
                dispatchEvent(decode(13, '\0', 639).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.RQSUCCESS, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // The request is counted only when no LOADSUCCESS has marked the package ready
                // since its last full-screen show. A load followed by its request success
                // therefore adds 1, not 2. A missing flag counts as not ready.
                if (readyFlags.get(event.optString(StringTable.RAW_DATA, "")) == null || !readyFlags.get(event.optString(StringTable.RAW_DATA, ""))) {
                    Integer cnt = requestCounts.get(event.optString(StringTable.RAW_DATA, ""));
                    requestCounts.put(event.optString(StringTable.RAW_DATA, ""), (cnt != null ? cnt : 0) + 1);
                }
                Number number = requestCounts.get(event.optString(StringTable.RAW_DATA, ""));
                int count = number != null ? number.intValue() : 0;
                if (count > 1) {
                    putRequestCount(event);
                }
                putElapsedTime(event);
                fillAdvertiserId(event);
                dispatchEvent(decode(15, '\0', 652).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ECPMNEW, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                dispatchEvent(decode(13, '\uc026', 667).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.ECPMCALLBACK, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                // eCPM callbacks resolve the tracking id and may record an uninstalled package
                // before dispatch.
                ensureAdvertiserId(event);
                dispatchEvent(decode(11, '\0', 680).intern(), event);
            }
        });

        TracebackUtils.registerBroadcast(context, StringTable.WV_ERROR, new EventCallback() {
            @Override
            public final void handle(JSONObject event) {
                dispatchEvent(decode(10, '\u6ab8', 691).intern(), event);
            }
        });
    }

    /** public API implementation **/
    public final void setAdListener(AdListener listener) {
        // Handlers read this on the worker thread when ads are displayed or closed. Passing null
        // stops those callbacks.
        adListener = listener;
    }

    /** private methods **/

    /**
     * An ad was shown
     */
    private void handleAdShown(JSONObject event) {
        // This may receive a copy made by another handler. NEXT_ONCE and ELAPSED_TIME are removed
        // so neither leaks into the shown event.
        String packageName = event.optString(StringTable.RAW_DATA, "");
        boolean nextOnce = event.optBoolean(StringTable.NEXT_ONCE);

        event.remove(StringTable.NEXT_ONCE);
        event.remove(StringTable.ELAPSED_TIME);

        int adType = event.optInt(StringTable.AD_TYPE);
        // EXTERNAL shows have a suffix appended to their package key and written back into
        // RAW_DATA. They are therefore tracked separately from the same package shown as another
        // type.
        if (Advertising.AdType.fromInt(adType) == Advertising.AdType.EXTERNAL) {
            packageName += decode(4, '\uba75', 22).intern();
            try {
                event.put(StringTable.RAW_DATA, packageName);
            } catch (JSONException e) {
            }
        }

        // A repeat show of a full-screen key already in shownAds stops here unless NEXT_ONCE is
        // set. Inline and external types always continue.
        if (!nextOnce && shownAds.contains(packageName)) {
            Advertising.AdType at = Advertising.AdType.fromInt(adType);
            if (at != Advertising.AdType.BANNER
                    && at != Advertising.AdType.NATIVE
                    && at != Advertising.AdType.NATIVE_HTML
                    && at != Advertising.AdType.EXTERNAL) {
                return;
            }
        }

        // Resets the impression counter, so the next ADSHOWSTART for this key counts from 1.
        impressionCounts.put(packageName, 0);

        Advertising.AdType at = Advertising.AdType.fromInt(adType);
        if (at != Advertising.AdType.BANNER
                && at != Advertising.AdType.NATIVE
                && at != Advertising.AdType.NATIVE_HTML
                && at != Advertising.AdType.EXTERNAL) {
            // Only full-screen shows restart the elapsed-time clock and reset the package's
            // request count and ready flag.
            sessionStart = event.optLong(StringTable.TIME, System.currentTimeMillis());
            requestCounts.put(packageName, 0);
            readyFlags.put(packageName, false);
        }

        shownAds.add(packageName);

        // Events carrying SILENT still update the state above but reach neither the listener nor
        // the submitter.
        if (!event.has(StringTable.SILENT)) {
            if (adListener != null) {
                adListener.adDisplayed(
                        event.optString(StringTable.CUSTOM),
                        Advertising.AdType.fromInt(adType));
            }
            fillAdvertiserId(event);
            dispatchEvent(decode(12, '\ubb70', 26).intern(), event);
        }
    }

    private void ensureAdvertiserId(JSONObject event) {
        // A missing APP_TRACKING_ID is derived from TRACKING_LINK when present. Otherwise
        // ADVERTISER_ID serves as the id, but only when its type is PACKAGE_NAME.
        if (event.has(StringTable.TRACKING_LINK) && !event.has(StringTable.APP_TRACKING_ID)) {
            try {
                String trackingLink = event.optString(StringTable.TRACKING_LINK);
                String trackingId = TracebackUtils.extractTrackingId(trackingLink);
                event.put(StringTable.APP_TRACKING_ID, trackingId);
            } catch (JSONException e) {
                LogUtils.LogError(decode(28, '\0', 57).intern(), decode(35, '\ua0c2', 461).intern() + e.getLocalizedMessage());
            }
        }

        String trackingId = event.optString(StringTable.APP_TRACKING_ID);
        if (TextUtils.isEmpty(trackingId)
                && event.optInt(StringTable.ADVERTISER_ID_TYPE, -1)
                == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
            trackingId = event.optString(StringTable.ADVERTISER_ID);
        }

        if (!TextUtils.isEmpty(trackingId)) {
            // For a package that is not installed, a copy of the event is saved as an entry. For
            // example, TIME t gives an expiration of t + PackageTracker.WEEK_MILLIS, and t itself
            // is stored under a second key. An installed package instead gets a boolean flag on
            // the event itself.
            if (!packageTracker.isInstalled(trackingId)) {
                JSONObject adcfg = JsonUtils.copyJson(event, true);

                Long expiration = adcfg.optLong(StringTable.TIME, System.currentTimeMillis()) + (PackageTracker.WEEK_MILLIS);
                try {
                    adcfg.put(decode(9, '\ubb1f', 258).intern(), expiration);
                    adcfg.put(decode(3, '\0', 576).intern(), adcfg.optLong(StringTable.TIME, System.currentTimeMillis()));
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(38, '\u05cf', 579).intern() + e.getLocalizedMessage());
                }

                packageTracker.saveEntry(trackingId, adcfg);
            } else {
                try {
                    event.put(decode(9, '\u8d47', 496).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(), decode(38, '\0', 505).intern() + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Fill the advertiser ID in the event if applicable
     */
    private static void fillAdvertiserId(JSONObject event) {
        // An existing ADVERTISER_ID is kept. Otherwise REAL_URL is preferred over CLICK_URL, and
        // the first non-empty result among package name, campaign id and host name is stored
        // together with its matching type.
        if (!event.has(StringTable.ADVERTISER_ID)) {
            try {
                String realUrl = !TextUtils.isEmpty(event.optString(StringTable.REAL_URL)) ? event.optString(StringTable.REAL_URL) : event.optString(StringTable.CLICK_URL);
                String packageName = TracebackUtils.extractTrackingId(realUrl);
                if (!TextUtils.isEmpty(packageName)) {
                    event.put(StringTable.ADVERTISER_ID, packageName);
                    event.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                } else {
                    String campaignId = TracebackUtils.extractCampaign(realUrl);
                    if (!TextUtils.isEmpty(campaignId)) {
                        event.put(StringTable.ADVERTISER_ID, campaignId);
                        event.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    } else {
                        String domain = TracebackUtils.extractHostName(realUrl);
                        if (!TextUtils.isEmpty(domain)) {
                            event.put(StringTable.ADVERTISER_ID, domain);
                            event.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(28, '\0', 57).intern(), decode(33, '\u426e', 543).intern(), e);
            }
        }
    }

    /**
     * Add the request count to the event
     */
    private void putRequestCount(JSONObject event) {
        // The value is the package's current request count, or 0 when the package has none.
        String packageName = event.optString(StringTable.RAW_DATA, "");
        try {
            String key = decode(7, '\0', 701).intern();
            Number number = requestCounts.get(packageName);
            event.put(key, number != null ? number.intValue() : 0);
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(30, '\u6d21', 708).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Add the elapsed time to the event (if applicable)
     */
    private void putElapsedTime(JSONObject event) {
        // ELAPSED_TIME is set only when absent and only for full-screen types. A missing AD_TYPE
        // makes getInt throw, which is logged with the key name.
        if (!event.has(StringTable.ELAPSED_TIME)) {
            try {
                Advertising.AdType adType = Advertising.AdType.fromInt(event.getInt(StringTable.AD_TYPE));
                boolean isInlineOrExternal = adType == Advertising.AdType.BANNER
                        || adType == Advertising.AdType.NATIVE
                        || adType == Advertising.AdType.NATIVE_HTML
                        || adType == Advertising.AdType.EXTERNAL;

                if (!isInlineOrExternal) {
                    event.put(StringTable.ELAPSED_TIME, event.optLong(StringTable.TIME, System.currentTimeMillis()) - sessionStart);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(28, '\0', 57).intern(),
                        decode(13, '\uc19d', 738).intern() + StringTable.ELAPSED_TIME
                                + decode(10, '\0', 751).intern() + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decodes a string from the packed character table
     */
    private static String decode(int length, char mask, int offset) {
        // Each output char is table[offset+i] XOR (i*stringKey) XOR mask, computed as a long and
        // truncated to 16 bits. For i = 0 the key term is 0, so the first char is table[offset]
        // XOR mask.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown unchanged, checked or
        // not. The RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * onEvent may be called on any thread. It posts to the registry's worker handler, so every
     * handle call runs on the worker thread, inside a SafeRunnable.
     */
    abstract class EventCallback extends LocalEvent {

        abstract void handle(JSONObject event);

        private EventCallback() {
        }

        @Override
        public void onEvent(final JSONObject event, Object... targets) {
            workerHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    handle(event);
                }
            });
        }
    }

    /**
     * Dispatches a show-start event after a short delay
     */
    private static final class DelayedDispatch extends SafeRunnable {
        /**
         * Static settings read by the nested decode: the lookup table, flags choosing whether
         * bytes, chars or ints are read, and the amount subtracted from each looked-up char.
         */
        private static char[] table = {};
        private static boolean fromBytes = true;
        private static boolean fromChars = true;
        private static int shift = 19;
        /**
         * Holds the registry and event so the posted run can call dispatchEvent later, on the
         * thread of the Handler that posted it.
         */
        private AdListenerRegistry registry;
        private JSONObject event;

        DelayedDispatch(AdListenerRegistry registry, JSONObject event) {
            this.registry = registry;
            this.event = event;
        }

        @Override
        public final void safeRun() throws UnsupportedEncodingException {
            registry.dispatchEvent(decode("", null, null, 127).intern(), event);
        }

        /**
         * Decodes a string through the substitution table, reading the input backwards
         */
        private static String decode(String encoded, String encodedChars, int[] encodedInts, int offset)
                throws UnsupportedEncodingException {
            // The chosen input is read from its last element to its first. For example, with three
            // bytes, out[0] comes from bytes[2]. Each unit indexes the table after adding the
            // offset (bytes) or subtracting it (chars, ints), and shift is subtracted from the
            // char found there.
            char[] chars = encodedChars != null ? encodedChars.toCharArray() : null;
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] alphabet = table;
            int base = shift;
            String result;
            if (fromBytes) {
                int length = bytes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (alphabet[bytes[length - 1 - i] + offset] - base);
                }
                result = new String(out);
            } else if (fromChars) {
                int length = chars.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (alphabet[chars[length - 1 - i] - offset] - base);
                }
                result = new String(out);
            } else {
                int length = encodedInts.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (alphabet[encodedInts[length - 1 - i] - offset] - base);
                }
                result = new String(out);
            }
            return result;
        }
    }
}

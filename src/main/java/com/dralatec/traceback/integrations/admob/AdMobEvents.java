/*
 * Reports the display, click and close of AdMob full-screen ads, and the start and reward of
 * rewarded videos, as connector events. Local ad events reach the four handlers registered in
 * register. On a display, the handler reads the ad activity's intent extras and walks the web
 * view's fields by reflection to find an ad id and an extras JSON. It then classifies the ad,
 * sends the displayed and impression-extra events, and for rewarded video wraps the SDK's rewarded
 * listener. The ad id, type, extras and event snapshot set at display feed the click, close and
 * video events, and close clears most of them.
 */
package com.dralatec.traceback.integrations.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class AdMobEvents extends ConnectorAdListener {

    /**
     * Inputs of decodeString: the seed enters every character, and the table holds the values each
     * call reads from its start index onward.
     */
    private static long decodeSeed = 811413788624607764L;
    private static char[] decodeTable = {};

    /**
     * Set when the wrapped listener reports a reward and reset at each new display; a rewarded
     * video closed while it is false counts as skipped.
     */
    private boolean rewardGranted;
    /**
     * Hash of the web view of the last fully handled display, so a repeated display event for the
     * same view is dropped.
     */
    private int lastViewHash = 0;
    private JSONObject extrasJson;
    String adId;
    Advertising.AdType adType;
    /**
     * Copy of the displayed event taken before the category key is added; each video and reward
     * event starts from a fresh copy of it.
     */
    private JSONObject eventSnapshot;
    /**
     * The impression extra kept for later events: it is merged into the click, close and
     * video-completed events.
     */
    JSONObject clickExtras;
    /**
     * Guards against a second impression-extra event for one display, since both the display path
     * and the delayed displayed-extra path can send it.
     */
    boolean impressionExtraSent;

    AdMobEvents(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // The agent watches activities with the params from buildAdParams; destroy passes params
        // built the same way to remove the listener.
        getAgent().setupActivityListener(buildAdParams());
    }

    @Override
    public final void register() {
        // Each of the four event names carries the same two decoded suffixes, so all four handlers
        // are bound to this integration's variant of the events.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, '\u9f71' , 0).intern()
                + decodeString(17, '\uc623' , 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                handleAdDisplayed(event,
                        (WebView) getParam(0, params),
                        (Activity) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString(1, '\u9f71' , 0).intern()
                + decodeString(17, '\uc623' , 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                handleAdDisplayedExtra(event);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, '\u9f71' , 0).intern()
                + decodeString(17, '\uc623' , 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                handleAdClicked(event);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(1, '\u9f71' , 0).intern()
                + decodeString(17, '\uc623' , 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                handleAdClosed(event);
            }
        });
    }

    @Override
    public final void destroy() {
        getAgent().removeActivityListener(buildAdParams());
    }

    /**
     * Keys and values are read from decodeString, the web view script from getWebViewJs, plus the
     * ad activity's class name, the number 1000 and true. A JSONException is logged, and the
     * params put before it are still returned.
     */
    private JSONObject buildAdParams() {
        JSONObject params = new JSONObject();

        try {
            params.put(decodeString(14, '\0' , 18).intern(), AdActivity.class.getName());
            params.put(decodeString(14, '\u8dfb' , 32).intern(), decodeString(17, '\uc623' , 1).intern());
            params.put(decodeString(10, '\u63de' , 46).intern(), getWebViewJs());
            params.put(decodeString(9, '\u4c59' , 56).intern(), 1000);
            params.put(decodeString(16, '\uaf5e' , 65).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(32, '\0' , 81).intern(),
                    decodeString(29, '\u971b' , 113).intern() + e + decodeString(3, '\0' , 142).intern()
                    + e.getLocalizedMessage());
        }

        return params;
    }

    // Returns the first value of the first nested bundle in the activity's intent extras.
    private Object getIntentExtraValue(Activity activity) {
        try {
            Bundle extras = activity.getIntent().getExtras();
            if (extras == null) {
                return null;
            }

            for (Iterator<String> it = extras.keySet().iterator();
                 it.hasNext();
                 ) {
                String key = it.next();
                // Only the first key whose value is a Bundle is used; keys after it are never
                // looked at.
                if (extras.get(key) instanceof Bundle) {
                    Bundle nestedBundle = extras.getBundle(key);
                    Object[] keyArray = nestedBundle.keySet().toArray();
                    // An empty nested bundle makes keyArray[0] throw; that, like a null activity
                    // or intent, is caught below and reported, and null is returned.
                    return nestedBundle.get((String) keyArray[0]);
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decodeString(32, '\0' , 81).intern(),
                    decodeString(39, '\0' , 166).intern(),
                    decodeString(5, '\0' , 205).intern(),
                    e);
        }
        return null;
    }

    // Walks the object graph through reflection until both the ad id and the extras are found.
    private void scanObjectFields(Object obj, int depth, Set<Object> dejaVu) {

        // Depth 7 ends the descent, so a scan started at depth 2 goes five levels deep. The dejaVu
        // set stops cycles, and activities are never entered.
        if (depth == 7 || obj == null || dejaVu.contains(obj) || obj instanceof Activity) {
            return;
        }

        dejaVu.add(obj);

        Field[] fields = getAgent().getFields(obj, true);

        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Object fieldValue = f.get(obj);

                // The extras come from the first field value of any type that extractExtrasJson
                // accepts; once found, they are not replaced during the scan.
                if (extrasJson == null) {
                    extrasJson = extractExtrasJson(fieldValue);
                }

                if (f.getType().equals(String.class)) {
                    if (adId == null) {
                        String possibleAdId = (String)f.get(obj);
                        if (possibleAdId != null && looksLikeAdId(possibleAdId)) {
                            adId = possibleAdId;
                        }
                    }
                } else if (f.get(obj) instanceof WeakReference && ((WeakReference)f.get(obj)).get() != null) {
                    scanObjectFields(((WeakReference) f.get(obj)).get(), depth + 1, dejaVu);
                } else if (f.get(obj) instanceof Object && (f.get(obj).getClass().getName().startsWith(decodeString(11, '\0' , 336).intern()) ||
                        f.get(obj).getClass().getName().startsWith(decodeString(5, '\ubb8e' , 347).intern()))) {
                    scanObjectFields(f.get(obj), depth + 1, dejaVu);
                }

                // Once both are known the scan stops; each enclosing level reaches this same check
                // right after its recursive call, so the whole walk unwinds.
                if (adId != null && extrasJson != null) {
                    return;
                }
            } catch (IllegalAccessException e) {
                getAgent().sendErrorForIntegration(
                        decodeString(32, '\0' , 81).intern(),
                        decodeString(25, '\u304c' , 352).intern(),
                        decodeString(5, '\0' , 205).intern(),
                        e);
            }
        }
    }

    private void handleAdDisplayed(JSONObject event, final WebView view, final Activity activity) {
        if (view == null) {
            return;
        }

        // A view already handled is skipped; lastViewHash is set only below, when the display is
        // not delayed.
        if (view.hashCode() == lastViewHash) {
            return;
        }

        Object intentVal = getIntentExtraValue(activity);
        // Looks in the intent extra's value, up to depth 3 in the SDK's package, for an Intent;
        // when that object later changes, the ad id is cleared and the view is scanned again from
        // depth 0.
        ObjectField objectField = getAgent().getObjectField(intentVal, new ObjectField.ObjectComparator() {
            @Override
            public boolean applies(Object object) {
                return object instanceof Intent;
            }
        }, new ObjectField.ObjectUpdateListener() {
            @Override
            public void onObjectUpdated(Object updatedObject) {
                adId = null;
                scanObjectFields(view, 0, new HashSet<Object>());
            }
        }, getAdSdkPackageName(), 3);

        // An intent with an action marks the ad as delayed: nothing is sent now, and lastViewHash
        // stays unset so a later display of this view is still handled.
        boolean adHasDelayedIntent = objectField != null && objectField.getValue() != null
                && ((Intent) objectField.getValue()).getAction() != null;

        if (!adHasDelayedIntent) {
            lastViewHash = view.hashCode();
            // A String found in the activity, up to depth 5, is taken as the ad category; if it
            // changes, the view is scanned again without clearing the ad id.
            ObjectField parentField = getAgent().getObjectField(activity, new ObjectField.ObjectComparator() {
                @Override
                public boolean applies(Object object) {
                    return object instanceof String;
                }
            }, new ObjectField.ObjectUpdateListener() {
                @Override
                public void onObjectUpdated(Object updatedObject) {
                    scanObjectFields(view, 0, new HashSet<Object>());
                }
            }, getAdSdkPackageName(), 5);

            String adCategory = parentField != null ? (String)parentField.getValue() : null;
            // Only a case-insensitive match with the decoded name gives rewarded video; any other
            // category, or none, gives interstitial.
            adType = adCategory != null && adCategory.equalsIgnoreCase(decodeString(9, '\u34f8' , 157).intern())
                    ? Advertising.AdType.REWARDED_VIDEO
                    : Advertising.AdType.INTERSTITIAL;

            if (adType == Advertising.AdType.REWARDED_VIDEO) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                        // The instanceof check keeps a second display from wrapping the wrapper;
                        // the SDK's earlier listener becomes the delegate and still gets every
                        // callback.
                        if (!(rewardedVideoAd.getRewardedVideoAdListener() instanceof AdListenerWrapper)) {
                            AdListenerWrapper wrapper = new AdListenerWrapper(rewardedVideoAd.getRewardedVideoAdListener());
                            rewardedVideoAd.setRewardedVideoAdListener(wrapper);
                        }
                    }
                });
            }

            // Per-display state is reset before the new values are searched for. extrasJson is not
            // cleared here; the nested-bundle step replaces it, or keeps the old value if that
            // step throws.
            rewardGranted = false;
            impressionExtraSent = false;
            adId = null;
            // Copied before the category is put into the event, so video events do not carry the
            // category key.
            eventSnapshot = getAgent().copyJSONObject(event, true);

            try {
                event.put(decodeString(12, '\u38cc' , 145).intern(), adCategory);
            } catch (JSONException e) {
            }

            // Missing extras or a missing nested bundle throw inside the try and are reported; the
            // reflective scans below still run.
            Bundle intentExtras = activity.getIntent().getExtras();
            try {
                String nestedKey = decodeString(56, '\0' , 241).intern();
                Bundle nestedBundle = (Bundle) intentExtras.get(nestedKey);
                Object nestedValue = nestedBundle.get(nestedKey);
                captureAdId(nestedValue);
                extrasJson = extractExtrasJson(nestedValue);
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(
                        decodeString(32, '\0' , 81).intern(), decodeString(39, '\udde8' , 297).intern() + e.getLocalizedMessage(),
                        decodeString(5, '\0' , 205).intern(), e);
            }

            captureAdId(view);
            // A first scan from depth 2 is shallow. adType is already set here, so only a missing
            // ad id or missing extras triggers the full scan from depth 0.
            scanObjectFields(view, 2, new HashSet<Object>());
            if (adId == null || adType == null || extrasJson == null) {
                scanObjectFields(view, 0, new HashSet<Object>());
            }

            sendEvent(EVENT_AD_DISPLAYED, buildEventParams(getAgent().copyJSONObject(event), adType, adId, extrasJson));
            if (extrasJson != null) {
                JSONObject extras = buildExtras(extrasJson);
                if (extras != null) {
                    impressionExtraSent = true;
                    // clickExtras is copied before the merge, so later events get only the URL and
                    // advertiser keys, while the impression extra sent here also carries every
                    // extrasJson entry.
                    clickExtras = getAgent().copyJSONObject(extras);
                    getAgent().copyJSONEntries(extras, extrasJson);
                    sendEvent(EVENT_IMP_EXTRA, buildEventParams(getAgent().copyJSONObject(event), adType, adId, extras));
                }
            }
        }
    }

    private void handleAdDisplayedExtra(final JSONObject event) {
        // Only an extra event carrying a final URL, destination URL or advertiser id is used. The
        // 100 ms delay gives the display path the chance to send first, and then this one sends
        // nothing.
        if (event.has(EVENT_KEY_FINAL_URL)
                || event.has(EVENT_KEY_DESTINATION_URL) || event.has(EVENT_KEY_ADVERTISER_ID)) {
            getAgent().getConnectorHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!impressionExtraSent) {
                        impressionExtraSent = true;
                        // Here the whole event, not a filtered subset, becomes the click extras.
                        clickExtras = getAgent().copyJSONObject(event);
                        sendEvent(EVENT_IMP_EXTRA, buildEventParams(getAgent().copyJSONObject(event), adType, adId, clickExtras));
                    }
                }
            }, 100L);
        }
    }

    private void handleAdClicked(JSONObject event) {
        sendClickEvent(event, adType, adId, extrasJson, clickExtras);
    }

    private void handleAdClosed(JSONObject event) {
        // Without a handled display, or after a close already ran, adType is null and the close is
        // ignored.
        if (adType != null) {
            if (adType == Advertising.AdType.REWARDED_VIDEO) {
                if (!rewardGranted) {
                    JSONObject eventSnapshotCopy = getAgent().copyJSONObject(eventSnapshot);
                    sendEvent(EVENT_VIDEO_SKIPPED, buildEventParams(eventSnapshotCopy, adType, adId, extrasJson));
                }
            }

            // The timestamp is dropped from the close event before clickExtras and extrasJson are
            // merged in.
            event.remove(EVENT_KEY_TIMESTAMP);
            if (clickExtras != null) {
                getAgent().copyJSONEntries(event, clickExtras);
            }
            sendEvent(EVENT_AD_CLOSED, buildEventParams(event, adType, adId, extrasJson));
            // The ad state is cleared so the next display starts fresh; rewardGranted and
            // eventSnapshot stay until that display resets them.
            adId = null;
            adType = null;
            extrasJson = null;
            clickExtras = null;
        }
    }

    private void onVideoStarted() {
        JSONObject eventSnapshotCopy = getAgent().copyJSONObject(eventSnapshot);
        sendEvent(EVENT_VIDEO_STARTED, buildEventParams(eventSnapshotCopy, adType, adId, extrasJson));
    }

    /**
     * Reached only from the wrapper's reward callback, just before onRewarded; no other callback
     * sends a completed event.
     */
    private void onVideoCompleted() {
        JSONObject eventSnapshotCopy = getAgent().copyJSONObject(eventSnapshot);
        if (clickExtras != null) {
            getAgent().copyJSONEntries(eventSnapshotCopy, clickExtras);
        }
        sendEvent(EVENT_VIDEO_COMPLETED, buildEventParams(eventSnapshotCopy, adType, adId, extrasJson));
    }

    private void onRewarded(RewardItem item) {
        JSONObject eventSnapshotCopy = getAgent().copyJSONObject(eventSnapshot);
        try {
            // If a put fails, the error is logged and the reward event is still sent without the
            // missing key.
            eventSnapshotCopy.put(EVENT_KEY_REWARD, item.getAmount());
            eventSnapshotCopy.put(EVENT_KEY_REWARD_TYPE, item.getType());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(32, '\0' , 81).intern(), decodeString(31, '\0' , 210).intern(), e);
        }

        sendEvent(EVENT_AD_REWARDED, buildEventParams(eventSnapshotCopy, adType, adId, extrasJson));
    }

    // Takes the ad id, when not yet known, from the object's first String field that looksLikeAdId accepts.
    private void captureAdId(Object object) {
        if (adId != null || object == null) {
            return;
        }
        // The first matching field wins. A field that fails to read, for any exception, does not
        // stop the loop.
        for (Field field : getAgent().getFields(object, true)) {
            try {
                if (field.getType().equals(String.class)) {
                    field.setAccessible(true);
                    String value = (String) field.get(object);
                    if (value != null && looksLikeAdId(value)) {
                        adId = value;
                        return;
                    }
                }
            } catch (Exception e) {
                // a field that cannot be read is passed over
            }
        }
    }

    // Takes the ad id, when not yet known, from the web view's own String fields.
    private void captureAdId(WebView view) {
        captureAdId((Object) view);
    }

    // What an ad id is taken to look like: one opaque token of at least 8 characters, without whitespace,
    // with at least one digit (which words, names and flags lack), and not a URL.
    private static boolean looksLikeAdId(String value) {
        return value.length() >= 8 && !value.contains("://") && value.matches("\\S*\\d\\S*");
    }

    // The extras an object carries as JSON: the object itself if it is a JSONObject, a non-empty Bundle's
    // values, or a String that parses as a JSON object; else null.
    private JSONObject extractExtrasJson(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        // An empty Bundle gives null, not an empty object, so the callers keep looking for extras.
        if (object instanceof Bundle && !((Bundle) object).isEmpty()) {
            Bundle bundle = (Bundle) object;
            JSONObject json = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap returns null for a value it cannot convert, and putting null
                    // removes the key, so such values are left out.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // a value JSON cannot hold is left out
                }
            }
            return json;
        }
        if (object instanceof String) {
            try {
                // A String that is not a JSON object gives null, like any other type.
                return new JSONObject((String) object);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    // The impression extra: the extras' final URL, destination URL and advertiser id (with its type and
    // source), the keys the extra event is sent for; null when the extras carry none of the three.
    private JSONObject buildExtras(JSONObject extras) {
        if (!extras.has(EVENT_KEY_FINAL_URL) && !extras.has(EVENT_KEY_DESTINATION_URL)
                && !extras.has(EVENT_KEY_ADVERTISER_ID)) {
            return null;
        }
        JSONObject result = new JSONObject();
        for (String key : new String[] {EVENT_KEY_FINAL_URL, EVENT_KEY_DESTINATION_URL, EVENT_KEY_ADVERTISER_ID,
                EVENT_KEY_ADVERTISER_ID_TYPE, EVENT_KEY_ADVERTISER_ID_SOURCE}) {
            try {
                // opt gives null for a missing key and putOpt skips null, so the result holds only
                // the keys the extras have.
                result.putOpt(key, extras.opt(key));
            } catch (JSONException e) {
                // a value JSON cannot hold is left out
            }
        }
        return result;
    }

    // The package of the ad SDK's classes: the field searches descend only into objects of this package.
    private static String getAdSdkPackageName() {
        return AdActivity.class.getPackage().getName();
    }

    // Completes an event with the extras, the ad type (when known), the ad id and the connector's name and
    // versions. The ad id has its own key: the ad hash the events already carry is left as it is.
    private JSONObject buildEventParams(JSONObject event, Advertising.AdType adType, String adId, JSONObject extras) {
        // The given event is changed in place and returned, so callers pass a copy when they need
        // the original unchanged.
        if (extras != null) {
            getAgent().copyJSONEntries(event, extras);
        }
        try {
            if (adType != null) {
                event.put(EVENT_KEY_AD_TYPE, adType.getValue());
            }
            // A null ad id removes the key instead of storing null, so events of ads whose id was
            // not found lack it.
            event.put(EVENT_KEY_AD_ID, adId);
            event.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            event.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            event.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(getConnector().getConnectorDisplayName(), e.getLocalizedMessage(), e);
        }
        return event;
    }

    // Sends the click with the extras kept at the impression merged in.
    private void sendClickEvent(JSONObject event, Advertising.AdType adType, String adId, JSONObject extras,
                                JSONObject clickExtras) {
        if (clickExtras != null) {
            // The impression extras go in first; extras is merged afterwards inside
            // buildEventParams.
            getAgent().copyJSONEntries(event, clickExtras);
        }
        sendEvent(EVENT_AD_CLICKED, buildEventParams(event, adType, adId, extras));
    }

    /**
     * Forwards every callback to the listener it replaced, when there was one. Only the start and
     * reward callbacks also drive this class's events, and they do so through onCallbackReceived
     * before forwarding.
     */
    final class AdListenerWrapper implements RewardedVideoAdListener {
        private RewardedVideoAdListener delegate;

        AdListenerWrapper(RewardedVideoAdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    onVideoStarted();
                }
            });

            if (this.delegate != null) {
                this.delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(final RewardItem item) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Order matters: the flag is set first, so a close handled after the reward
                    // sends no skipped event, and the completed event goes out before the rewarded
                    // one.
                    rewardGranted = true;
                    onVideoCompleted();
                    AdMobEvents.this.onRewarded(item);
                }
            });

            if (this.delegate != null) {
                this.delegate.onRewarded(item);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        public void onRewardedVideoCompleted() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoCompleted();
            }
        }
    }

    /**
     * Each character is the table entry at start + n XORed with n times the seed and with the key.
     * The long result is cut to its low 16 bits by the char cast.
     */
    private static String decodeString(int len, char key, int start) {
        char[] chars = new char[len];
        for (int n = 0; n < len; n++) {
            chars[n] = (char) (decodeTable[start + n] ^ n * decodeSeed ^ key);
        }
        return new String(chars);
    }
}

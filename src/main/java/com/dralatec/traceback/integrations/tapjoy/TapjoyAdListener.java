/*
 * Reports Tapjoy ad activity to the connector's event pipeline, by watching Tapjoy's browser, ad
 * unit, content and action handler activities and relaying their local events as connector events.
 * setupListeners hands four activity descriptors to the agent and destroy removes the same four.
 * register wires handlers for display, click, custom and close events. The display handler
 * rebuilds the per-ad state held in the instance fields: placement name, ad type, response fields,
 * ad id, URL and destination data. It reads that state from the activity's TJPlacementData through
 * reflection and its HTTP response text. Later click, custom and close events then read this
 * shared state back through buildEventData.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJContentActivity;
import com.tapjoy.TJPlacementData;
import com.tapjoy.mraid.view.ActionHandler;
import com.tapjoy.mraid.view.Browser;
import com.tapjoy.mraid.view.MraidView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state of the ad now on screen in plain fields. These are read and written by the
 * anonymous handlers built in register, so a new display event overwrites what the previous ad
 * left behind.
 */
final class TapjoyAdListener extends ConnectorAdListener
{
    String url;
    /**
     * Set once a click URL matches either of the two primary click patterns. Later non-matching
     * clicks for the same ad are then sent as click extras rather than ad clicks; the display
     * handler resets it.
     */
    boolean clickTracked;
    String adId;
    /**
     * Defaults to INTERSTITIAL on every display and is refined from the placement's HTTP response.
     * buildEventData sends its integer value, and the click handler checks it for REWARDED_VIDEO.
     */
    Advertising.AdType adType;
    JSONObject responseData;
    /**
     * Either a destination URL or an advertiser id with its id type, taken from the HTTP response.
     * It stays null when neither key is found, and is merged into click, video-completed and close
     * events.
     */
    JSONObject destinationData;
    String placementName;
    String adTypeString;
    private static char[] charTable;
    private static long cipherKey;
    
    public TapjoyAdListener(final DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }
    
    /**
     * Builds the same four descriptors that setupListeners registers, so each listener added there
     * is asked to be removed here.
     */
    @Override
    public final void destroy() {
        getAgent().removeActivityListener(buildAdUnitActivityInfo());
        getAgent().removeActivityListener(buildActivityInfo(TJContentActivity.class));
        getAgent().removeActivityListener(buildActivityInfo(ActionHandler.class));
        getAgent().removeActivityListener(buildBrowserActivityInfo());
    }
    
    @Override
    public final void register() {
        // Each event name is a base event, a separator and an activity suffix. This suffix matches
        // the kind given to the Browser descriptor, so browser events are relayed without ad data
        // (includeAdData false).
        this.registerForEvent(this.EVENT_INTG_AD_DISPLAYED + decodeString(1, '\0', 0).intern() + decodeString(13, '\ueb16', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_BROWSER_DISPLAYED, TapjoyAdListener.this.buildEventData(event, false));
            }
        });
        this.registerForEvent(this.EVENT_INTG_AD_CLICKED + decodeString(1, '\0', 0).intern() + decodeString(13, '\ueb16', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_BROWSER_CLICKED, TapjoyAdListener.this.buildEventData(event, false));
            }
        });
        this.registerForEvent(this.EVENT_INTG_AD_CLOSED + decodeString(1, '\0', 0).intern() + decodeString(13, '\ueb16', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_BROWSER_CLOSED, TapjoyAdListener.this.buildEventData(event, false));
            }
        });
        // This suffix matches the kind given to the ad unit descriptor. Only that activity's
        // events carry the placement-derived ad state.
        this.registerForEvent(this.EVENT_INTG_AD_DISPLAYED + decodeString(1, '\0', 0).intern() + decodeString(18, '\u9d0b', 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                // Parameter 1 is the activity that raised the event. Without readable placement
                // data the event is dropped, so a non-Tapjoy display never resets the shared
                // state.
                final Activity activity = (Activity)this.getParam(1, params);
                final TJPlacementData placementData = TapjoyAdListener.this.getPlacementData(activity);
                if (placementData == null || placementData.getPlacementName() == null) {
                    return;
                }
                // Clears every per-ad field before parsing, so a value missing from this ad's
                // response cannot be inherited from the previous ad.
                TapjoyAdListener.this.clickTracked = false;
                TapjoyAdListener.this.destinationData = null;
                final TJPlacementData currentPlacementData = TapjoyAdListener.this.getPlacementData(activity);
                TapjoyAdListener.this.placementName = null;
                TapjoyAdListener.this.adTypeString = null;
                TapjoyAdListener.this.responseData = null;
                TapjoyAdListener.this.url = null;
                TapjoyAdListener.this.adId = null;
                TapjoyAdListener.this.adType = Advertising.AdType.INTERSTITIAL;
                if (TapjoyAdListener.this.url == null) {
                    TapjoyAdListener.this.url = currentPlacementData.getUrl();
                    // If the placement URL matches the pattern, capture group 1 becomes adId;
                    // otherwise adId stays null.
                    final Matcher matcher = Pattern.compile(decodeString(69, '\u7deb', 232).intern()).matcher(TapjoyAdListener.this.url);
                    if (matcher.matches()) {
                        TapjoyAdListener.this.adId = matcher.group(1);
                    }
                }
                TapjoyAdListener.this.placementName = currentPlacementData.getPlacementName();
                // Determine the ad type from the placement's HTTP response
                try {
                    final String httpResponse = currentPlacementData.getHttpResponse();
                    // The type is only parsed when the response contains this key. Otherwise
                    // adTypeString and responseData stay null and adType stays INTERSTITIAL.
                    if (httpResponse != null && httpResponse.contains(decodeString(11, '\uabbf', 366).intern())) {
                        TapjoyAdListener.this.adTypeString = parseField(httpResponse, decodeString(11, '\uabbf', 366).intern());
                        if (TapjoyAdListener.this.adTypeString == null) {
                            // parseField returns null when the key has no comma after it, so a
                            // fixed default type string is used instead.
                            TapjoyAdListener.this.adTypeString = decodeString(7, '\u2a4b', 377).intern();
                        }
                        TapjoyAdListener.this.responseData = new JSONObject();
                        // Four fields are copied into responseData under new key names. parseField
                        // may yield null for any of them, and org.json's put with a null value
                        // drops that key rather than storing null.
                        final String parsedType = parseField(httpResponse, decodeString(13, '\u0dd2', 384).intern());
                        TapjoyAdListener.this.responseData.put(decodeString(6, '\u7b09', 397).intern(), parsedType);
                        TapjoyAdListener.this.responseData.put(decodeString(7, '\0', 403).intern(), parseField(httpResponse, decodeString(7, '\ue5a9', 410).intern()));
                        TapjoyAdListener.this.responseData.put(decodeString(6, '\ubf2c', 417).intern(), parseField(httpResponse, decodeString(13, '\0', 423).intern()));
                        TapjoyAdListener.this.responseData.put(decodeString(7, '\0', 436).intern(), parseField(httpResponse, decodeString(11, '\uc0b1', 443).intern()));
                        // The parsed type takes priority. adTypeString is consulted only when the
                        // parsed type is absent, and any unmatched value in either branch falls
                        // back to INTERSTITIAL.
                        if (parsedType != null) {
                            if (parsedType.equals(decodeString(11, '\u4b97', 454).intern())) {
                                TapjoyAdListener.this.adType = Advertising.AdType.REWARDED_VIDEO;
                            }
                            else if (parsedType.equals(decodeString(9, '\0', 465).intern())) {
                                TapjoyAdListener.this.adType = Advertising.AdType.OFFER_WALL;
                            }
                            else {
                                TapjoyAdListener.this.adType = Advertising.AdType.INTERSTITIAL;
                            }
                        }
                        else if (TapjoyAdListener.this.adTypeString != null) {
                            if (TapjoyAdListener.this.adTypeString.equals(decodeString(11, '\0', 482).intern()) || TapjoyAdListener.this.adTypeString.equals(decodeString(11, '\uf10f', 493).intern())) {
                                TapjoyAdListener.this.adType = Advertising.AdType.REWARDED_VIDEO;
                            }
                            else if (TapjoyAdListener.this.adTypeString.equals(decodeString(13, '\uecdd', 504).intern())) {
                                TapjoyAdListener.this.adType = Advertising.AdType.REWARDED_VIDEO;
                            }
                            else if (TapjoyAdListener.this.adTypeString.equals(decodeString(9, '\0', 465).intern())) {
                                TapjoyAdListener.this.adType = Advertising.AdType.OFFER_WALL;
                            }
                            else {
                                TapjoyAdListener.this.adType = Advertising.AdType.INTERSTITIAL;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // A failure here is reported to the agent but does not stop the destination
                    // lookup below, because each parsing step has its own try block.
                    TapjoyAdListener.this.getAgent().sendErrorForIntegration(decodeString(22, '\0', 85).intern(), decodeString(46, '\u7e61', 320).intern() + ex.getLocalizedMessage(), TapjoyAdListener.this.getConnector().getConnectorDisplayName(), ex);
                }
                // Extract the destination URL or the advertiser id from the HTTP response
                try {
                    final String httpResponse = currentPlacementData.getHttpResponse();
                    if (httpResponse != null) {
                        // The first key found wins: a destination URL is preferred, and the
                        // advertiser-id key is only tried when the URL key is absent.
                        if (httpResponse.contains(decodeString(9, '\0', 301).intern())) {
                            final String fromKey = httpResponse.substring(httpResponse.indexOf(decodeString(9, '\0', 301).intern()));
                            // 44 is the character code of ','. The text from the key to the first
                            // comma is split into key and value, and a missing comma makes
                            // substring throw, which the catch below reports.
                            final String[] keyAndValue = fromKey.substring(0, fromKey.indexOf(44)).split(decodeString(3, '\uea55', 310).intern());
                            if (keyAndValue.length > 1) {
                                final String destinationUrl = keyAndValue[1].replace(decodeString(1, '\u0cc6', 313).intern(), "");
                                if (!TextUtils.isEmpty(destinationUrl)) {
                                    TapjoyAdListener.this.destinationData = new JSONObject();
                                    TapjoyAdListener.this.destinationData.put(TapjoyAdListener.this.EVENT_KEY_DESTINATION_URL, destinationUrl);
                                }
                            }
                        }
                        else if (httpResponse.contains(decodeString(6, '\0', 314).intern())) {
                            final String fromKey = httpResponse.substring(httpResponse.indexOf(decodeString(6, '\0', 314).intern()));
                            final String[] keyAndValue = fromKey.substring(0, fromKey.indexOf(44)).split(decodeString(3, '\uea55', 310).intern());
                            if (keyAndValue.length > 1) {
                                final String advertiserId = keyAndValue[1].replace(decodeString(1, '\u0cc6', 313).intern(), "");
                                if (!TextUtils.isEmpty(advertiserId)) {
                                    TapjoyAdListener.this.destinationData = new JSONObject();
                                    TapjoyAdListener.this.destinationData.put(TapjoyAdListener.this.EVENT_KEY_ADVERTISER_ID, advertiserId);
                                    // The advertiser id is sent together with its id type so the
                                    // receiver can tell it is an app name rather than another id
                                    // form.
                                    TapjoyAdListener.this.destinationData.put(TapjoyAdListener.this.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.APP_NAME.getValue());
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    TapjoyAdListener.this.getAgent().sendErrorForIntegration(decodeString(22, '\0', 85).intern(), decodeString(46, '\u7e61', 320).intern() + ex.getLocalizedMessage(), TapjoyAdListener.this.getConnector().getConnectorDisplayName(), ex);
                }
                // The display event is sent before any impression extra, using the state computed
                // above.
                TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_AD_DISPLAYED, TapjoyAdListener.this.buildEventData(event, true));
                if (TapjoyAdListener.this.destinationData != null) {
                    // Works on a copy, so adding the ad hash does not leak into destinationData,
                    // which later click and close events merge.
                    final JSONObject impressionExtra = TapjoyAdListener.this.getAgent().copyJSONObject(TapjoyAdListener.this.destinationData);
                    try {
                        impressionExtra.put(TapjoyAdListener.this.EVENT_KEY_AD_HASH, event.getString(TapjoyAdListener.this.EVENT_KEY_AD_HASH));
                    }
                    catch (JSONException ex) {
                        // the ad hash is optional
                    }
                    // The extra is only sent when the copy holds at least one destination-like
                    // key. It always does here, since destinationData is only created after
                    // putting one.
                    if (impressionExtra.has(TapjoyAdListener.this.EVENT_KEY_FINAL_URL) || impressionExtra.has(TapjoyAdListener.this.EVENT_KEY_DESTINATION_URL) || impressionExtra.has(TapjoyAdListener.this.EVENT_KEY_ADVERTISER_ID)) {
                        TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_IMP_EXTRA, TapjoyAdListener.this.buildEventData(impressionExtra, true));
                    }
                }
            }
        });
        this.registerForEvent(this.EVENT_INTG_AD_CLICKED + decodeString(1, '\0', 0).intern() + decodeString(18, '\u9d0b', 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                // Clicks with no URL, or whose URL starts with any of the four prefixes, are
                // ignored entirely.
                final String clickUrl = event.optString(TapjoyAdListener.this.EVENT_KEY_CLICK_URL);
                if (TextUtils.isEmpty(clickUrl)) {
                    return;
                }
                if (clickUrl.startsWith(decodeString(50, '\u5f02', 517).intern()) || clickUrl.startsWith(decodeString(41, '\u59e9', 567).intern()) || clickUrl.startsWith(decodeString(25, '\0', 608).intern()) || clickUrl.startsWith(decodeString(42, '\uc0a7', 633).intern())) {
                    return;
                }
                final Matcher matcher = Pattern.compile(decodeString(38, '\u3c9f', 675).intern()).matcher(clickUrl);
                final Matcher matcher2 = Pattern.compile(decodeString(54, '\0', 713).intern()).matcher(clickUrl);
                // The click URL is tested against two primary patterns. A match on either one
                // jumps to the tracked-click path at the end of the method.
                if (!matcher.matches() && !matcher2.matches()) {
                    // A URL matching this third pattern is ignored for rewarded videos only; for
                    // other ad types it continues to the checks below.
                    if (Pattern.compile(decodeString(39, '\uec19', 767).intern()).matcher(clickUrl).matches() && TapjoyAdListener.this.adType == Advertising.AdType.REWARDED_VIDEO) {
                        return;
                    }
                    // Once a primary click has been seen for this ad, further clicks are reported
                    // as click extras, not as new ad clicks.
                    if (TapjoyAdListener.this.clickTracked) {
                        TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_CLICK_EXTRA, TapjoyAdListener.this.buildEventData(event, true));
                        return;
                    }
                    // Before any primary click, a non-matching URL counts as an ad click only when
                    // it starts with one of these two prefixes; otherwise it is dropped.
                    if (!clickUrl.startsWith(decodeString(4, '\ub8e5', 806).intern()) && !clickUrl.startsWith(decodeString(6, '\0', 810).intern())) {
                        return;
                    }
                    if (TapjoyAdListener.this.destinationData != null) {
                        TapjoyAdListener.this.getAgent().copyJSONEntries(event, TapjoyAdListener.this.destinationData);
                    }
                    TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_AD_CLICKED, TapjoyAdListener.this.buildEventData(event, true));
                    return;
                }
                // Marks the ad as clicked so later clicks take the click-extra branch above.
                TapjoyAdListener.this.clickTracked = true;
                if (TapjoyAdListener.this.destinationData != null) {
                    TapjoyAdListener.this.getAgent().copyJSONEntries(event, TapjoyAdListener.this.destinationData);
                }
                TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_AD_CLICKED, TapjoyAdListener.this.buildEventData(event, true));
            }
        });
        this.registerForEvent(this.EVENT_CUSTOM + decodeString(1, '\0', 0).intern() + decodeString(18, '\u9d0b', 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                final Activity activity = (Activity)this.getParam(1, params);
                final TJPlacementData placementData = TapjoyAdListener.this.getPlacementData(activity);
                if (placementData == null || placementData.getPlacementName() == null) {
                    return;
                }
                // The real event name travels inside the payload. It is removed before sending so
                // it is not forwarded as a data field, and an empty name drops the event.
                final String eventName = event.optString(decodeString(5, '\0', 816).intern());
                event.remove(decodeString(5, '\0', 816).intern());
                if (TextUtils.isEmpty(eventName)) {
                    return;
                }
                // Only video-completed custom events are enriched with destination data.
                if (eventName.equals(TapjoyAdListener.this.EVENT_VIDEO_COMPLETED) && TapjoyAdListener.this.destinationData != null) {
                    TapjoyAdListener.this.getAgent().copyJSONEntries(event, TapjoyAdListener.this.destinationData);
                }
                TapjoyAdListener.this.sendEvent(eventName, TapjoyAdListener.this.buildEventData(event, true));
            }
        });
        this.registerForEvent(this.EVENT_INTG_AD_CLOSED + decodeString(1, '\0', 0).intern() + decodeString(18, '\u9d0b', 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject event, final Object... params) {
                final Activity activity = (Activity)this.getParam(1, params);
                final TJPlacementData placementData = TapjoyAdListener.this.getPlacementData(activity);
                // Close events are forwarded only for activities with placement data, matching the
                // guard used for display events.
                if (placementData != null && placementData.getPlacementName() != null) {
                    if (TapjoyAdListener.this.destinationData != null) {
                        TapjoyAdListener.this.getAgent().copyJSONEntries(event, TapjoyAdListener.this.destinationData);
                    }
                    TapjoyAdListener.this.sendEvent(TapjoyAdListener.this.EVENT_AD_CLOSED, TapjoyAdListener.this.buildEventData(event, true));
                }
            }
        });
    }
    
    @Override
    public final void setupListeners() {
        // Registers the browser, ad unit, content and action handler descriptors; destroy undoes
        // all four.
        getAgent().setupActivityListener(buildBrowserActivityInfo());
        getAgent().setupActivityListener(buildAdUnitActivityInfo());
        getAgent().setupActivityListener(buildActivityInfo(TJContentActivity.class));
        getAgent().setupActivityListener(buildActivityInfo(ActionHandler.class));
    }
    
    /**
     * Mutates and returns the object passed in. Callers therefore get their own event back,
     * enriched with connector name, a fixed integration version string and the SDK version.
     */
    final JSONObject buildEventData(final JSONObject jsonObject, final boolean includeAdData) {
        try {
            // Ad-specific fields are added only when requested. Null fields such as a missing adId
            // are dropped by put rather than sent as null.
            if (includeAdData) {
                jsonObject.put(decodeString(11, '\u6c76', 821).intern(), this.placementName);
                jsonObject.put(decodeString(8, '\0', 832).intern(), this.adTypeString);
                if (this.responseData != null) {
                    // The response fields are merged after placement name and type, before ad id,
                    // URL and ad type are written.
                    this.getAgent().copyJSONEntries(jsonObject, this.responseData);
                }
                jsonObject.put(decodeString(8, '\ua620', 840).intern(), this.adId);
                jsonObject.put(decodeString(8, '\0', 848).intern(), this.url);
                final Integer adTypeValue = (this.adType != null) ? this.adType.getValue() : null;
                jsonObject.put(this.EVENT_KEY_AD_TYPE, adTypeValue);
            }
            jsonObject.put(this.EVENT_KEY_INTEGRATION, this.getConnector().getConnectorName());
            jsonObject.put(this.EVENT_KEY_IV, decodeString(5, '\ud7b9', 856).intern());
            jsonObject.put(this.EVENT_KEY_SIV, this.getConnector().getSdkVersion());
            return jsonObject;
        }
        catch (JSONException ex) {
            // On a JSON failure the partly filled object is still returned, so the event is sent
            // with whatever keys were added before the error.
            LogUtils.LogError(decodeString(22, '\0', 85).intern(), decodeString(27, '\u0727', 861).intern() + ex.getLocalizedMessage());
            return jsonObject;
        }
    }
    
    /**
     * Describes the ad unit activity to the agent. Its kind suffix matches the ad unit event
     * handlers, and it also carries web view script and the MraidView class name for the agent to
     * use.
     */
    private JSONObject buildAdUnitActivityInfo() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString(14, '\0', 32).intern(), TJAdUnitActivity.class.getName());
            jsonObject.put(decodeString(14, '\0', 46).intern(), decodeString(18, '\u9d0b', 14).intern());
            jsonObject.put(decodeString(10, '\u1fc7', 153).intern(), this.getWebViewJs());
            jsonObject.put(decodeString(22, '\0', 163).intern(), MraidView.class.getName());
            jsonObject.put(decodeString(16, '\0', 60).intern(), true);
            jsonObject.put(decodeString(9, '\0', 76).intern(), "");
            jsonObject.put(decodeString(17, '\u5dac', 185).intern(), true);
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString(22, '\0', 85).intern(), decodeString(29, '\0', 107).intern() + ex + decodeString(3, '\0', 136).intern() + ex.getLocalizedMessage());
        }
        return jsonObject;
    }
    
    /**
     * Finds the activity's first field of type TJPlacementData and reads it through reflection.
     * Any failure is reported and yields null, including a null activity, or a missing field
     * making setAccessible throw NullPointerException, and callers treat null as not a Tapjoy
     * placement.
     */
    final TJPlacementData getPlacementData(final Activity activity) {
        try {
            final Field placementField = this.getAgent().getFirstFieldOfType(activity, TJPlacementData.class);
            placementField.setAccessible(true);
            return (TJPlacementData)placementField.get(activity);
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString(22, '\0', 85).intern(), decodeString(30, '\0', 202).intern() + ex.getLocalizedMessage(), this.getConnector().getConnectorDisplayName(), ex);
            return null;
        }
    }
    
    /**
     * Builds the plain descriptor used for the content and action handler activities: a class name
     * and a fixed kind, with none of the ad unit extras.
     */
    private static JSONObject buildActivityInfo(final Class<?> clazz) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString(14, '\0', 32).intern(), clazz.getName());
            jsonObject.put(decodeString(14, '\0', 46).intern(), decodeString(14, '\0', 139).intern());
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString(22, '\0', 85).intern(), decodeString(29, '\0', 107).intern() + ex + decodeString(3, '\0', 136).intern() + ex.getLocalizedMessage());
        }
        return jsonObject;
    }
    
    /**
     * Its kind suffix is the one the browser handlers in register listen for, so events from this
     * activity reach them.
     */
    private static JSONObject buildBrowserActivityInfo() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString(14, '\0', 32).intern(), Browser.class.getName());
            jsonObject.put(decodeString(14, '\0', 46).intern(), decodeString(13, '\ueb16', 1).intern());
            jsonObject.put(decodeString(16, '\0', 60).intern(), true);
            jsonObject.put(decodeString(9, '\0', 76).intern(), "");
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString(22, '\0', 85).intern(), decodeString(29, '\0', 107).intern() + ex + decodeString(3, '\0', 136).intern() + ex.getLocalizedMessage());
        }
        return jsonObject;
    }
    
    static {
        // charTable and cipherKey are set once at class load, and every decodeString call depends
        // on both. Any failure while filling the table is rethrown unchecked, which fails class
        // initialisation.
        cipherKey = 4173223235929252920L;
        try {
            final char[] chars = new char[888];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 888);
            charTable = chars;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Takes the text from the first occurrence of key up to the next comma, strips one string from
     * it, splits it on the separator and returns element 1. It returns null when the key is
     * absent, when no comma follows, or when the split yields fewer than two parts, since each of
     * these throws.
     */
    static String parseField(final String response, final String key) {
        try {
            final String fromKey = response.substring(response.indexOf(key));
            return fromKey.substring(0, fromKey.indexOf(44)).replace(decodeString(1, '\u0cc6', 313).intern(), "").split(decodeString(1, '\0', 0).intern())[1];
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Builds a string of the given length from charTable starting at offset. Each character is
     * XORed with the low 16 bits of i times cipherKey and with key, so the same arguments always
     * give the same string.
     */
    static String decodeString(final int length, final char key, final int offset) {
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char)(charTable[offset + i] ^ (int)(i * cipherKey) ^ (int)key);
            ++i;
        }
        return new String(chars);
    }
    
    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown without
     * being declared. The RuntimeException return type lets callers write throw rethrow(x) to
     * satisfy the compiler's flow checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}

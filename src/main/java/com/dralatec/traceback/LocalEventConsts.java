/*
 * Holds the string constants shared by posters and listeners of the local event bus: event names,
 * which LocalEventManager uses as Intent actions, and keys inside the JSON that each event
 * carries. Because matching is by string value, a poster and a listener agree on an event or key
 * only if both use the same value.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.internal.StringTable;

/**
 * Names of the local events and of their JSON keys. Each value is the name itself, except where the
 * registry hears an event or reads a key under another name: there both names carry one value.
 */
public class LocalEventConsts {
    /**
     * LocalEventManager.post makes each event name the action of its Intent and register filters
     * on that same action, so changing a value here silences listeners that still use the old
     * string.
     */
    public static final String EVENT_ACTIVITY_STARTED = "EVENT_ACTIVITY_STARTED";
    public static final String EVENT_AD_CLICKED = "EVENT_AD_CLICKED";
    /**
     * These two events take their values from StringTable, so a listener registered under
     * EVENT_AD_CLOSED also hears anything posted under StringTable.ADCLOSED, and the same holds
     * for EVENT_AD_DISPLAYED with StringTable.ADSHOWN.
     */
    public static final String EVENT_AD_CLOSED = StringTable.ADCLOSED;
    public static final String EVENT_AD_DISPLAYED = StringTable.ADSHOWN;
    public static final String EVENT_AD_REWARDED = "EVENT_AD_REWARDED";
    public static final String EVENT_BROWSER_CLICKED = "EVENT_BROWSER_CLICKED";
    public static final String EVENT_BROWSER_CLOSED = "EVENT_BROWSER_CLOSED";
    public static final String EVENT_BROWSER_DISPLAYED = "EVENT_BROWSER_DISPLAYED";
    public static final String EVENT_CLICK_EXTRA = "EVENT_CLICK_EXTRA";
    public static final String EVENT_CUSTOM = "EVENT_CUSTOM";
    public static final String EVENT_IMP_EXTRA = "EVENT_IMP_EXTRA";
    /**
     * The EVENT_INTG_ events carry their own names as values, so they match only posts made with
     * these constants or with the same literal text.
     */
    public static final String EVENT_INTG_AD_CLICKED = "EVENT_INTG_AD_CLICKED";
    public static final String EVENT_INTG_AD_CLOSED = "EVENT_INTG_AD_CLOSED";
    public static final String EVENT_INTG_AD_DISPLAYED = "EVENT_INTG_AD_DISPLAYED";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "EVENT_INTG_AD_DISPLAYED_EXTRA";
    /**
     * Constants from here on named EVENT_KEY_ are names inside an event's JSON, which post writes
     * as a string into the Intent extra; they are never used as Intent actions.
     */
    public static final String EVENT_KEY_ADVERTISER_ID = StringTable.ADVERTISER_ID;
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "EVENT_KEY_ADVERTISER_ID_SOURCE";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = StringTable.ADVERTISER_ID_TYPE;
    public static final String EVENT_KEY_AD_HASH = "EVENT_KEY_AD_HASH";
    public static final String EVENT_KEY_AD_ID = "EVENT_KEY_AD_ID";
    public static final String EVENT_KEY_AD_PACKAGE = "EVENT_KEY_AD_PACKAGE";
    /**
     * Like the advertiser id keys and the timestamp key, this key shares its value with a
     * StringTable entry, so JSON written under it is read back under that entry's name too.
     */
    public static final String EVENT_KEY_AD_TYPE = StringTable.AD_TYPE;
    public static final String EVENT_KEY_CLICK_SOURCE = "EVENT_KEY_CLICK_SOURCE";
    public static final String EVENT_KEY_CLICK_URL = "EVENT_KEY_CLICK_URL";
    public static final String EVENT_KEY_DESTINATION_URL = "EVENT_KEY_DESTINATION_URL";
    public static final String EVENT_KEY_FINAL_URL = "EVENT_KEY_FINAL_URL";
    public static final String EVENT_KEY_INTEGRATION = "EVENT_KEY_INTEGRATION";
    public static final String EVENT_KEY_IV = "EVENT_KEY_IV";
    public static final String EVENT_KEY_REWARD = "EVENT_KEY_REWARD";
    public static final String EVENT_KEY_REWARD_TYPE = "EVENT_KEY_REWARD_TYPE";
    public static final String EVENT_KEY_SIV = "EVENT_KEY_SIV";
    public static final String EVENT_KEY_TIMESTAMP = StringTable.TIME;
    public static final String EVENT_KEY_WCC_MESSAGE = "EVENT_KEY_WCC_MESSAGE";
    public static final String EVENT_KEY_WCC_METHOD_NAME = "EVENT_KEY_WCC_METHOD_NAME";
    public static final String EVENT_KEY_WCC_PARAMS = "EVENT_KEY_WCC_PARAMS";
    public static final String EVENT_START_DISPLAY_TIMER = "EVENT_START_DISPLAY_TIMER";
    public static final String EVENT_VIDEO_COMPLETED = "EVENT_VIDEO_COMPLETED";
    public static final String EVENT_VIDEO_SKIPPED = "EVENT_VIDEO_SKIPPED";
    public static final String EVENT_VIDEO_STARTED = "EVENT_VIDEO_STARTED";
    public static final String EVENT_WEB_CHROME_CLIENT = "EVENT_WEB_CHROME_CLIENT";
    public static final String WCC_METHOD_ON_JS_PROMPT = "WCC_METHOD_ON_JS_PROMPT";
}

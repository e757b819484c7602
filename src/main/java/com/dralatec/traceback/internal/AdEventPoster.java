/*
 * Records ad impressions, clicks and loads by posting named events through LocalEventManager, each
 * carrying a JSON payload built here. buildBaseParams fills in the ad object's hash in hex, its
 * type value and a tag. buildEventParams adds the mediator and a fixed advertiser id type to that.
 * An impression posts two events, the base payload and then the full one, while clicks and loads
 * post only the full one. The static counters are only written and combined with each other in
 * this class, so no payload depends on them.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventPoster {
	private Context context;
    private static int stateIndex;
    private static int nextIndex;
    private static int offset;

    static {
        stateIndex = 0;
        nextIndex = 1;
        // Subtracted from every char in decodeString after its shift is added, so with a shift of
        // 150 each char moves up by 2.
        offset = 148;
    }

    public AdEventPoster(Context context) {
		this.context = context;
	}

	public final void postImpression(Object adObject, Advertising.AdType adType, String mediator) {
        nextIndex = (stateIndex + 13) % 128;
		// Each builder call creates its own JSONObject, so the two impression events never share a
		// payload.
		LocalEventManager.post(context, StringTable.impressionEvent, buildBaseParams(adObject, adType));
		LocalEventManager.post(context, StringTable.impressionDetailsEvent, buildEventParams(adObject, adType, mediator));
        stateIndex = (nextIndex + 47) % 128;
	}

    public final void postClick(Object adObject, Advertising.AdType adType, String mediator) {
        nextIndex = (stateIndex + 17) % 128;
        LocalEventManager.post(context, StringTable.clickEvent, buildEventParams(adObject, adType, mediator));
        nextIndex = (stateIndex + 55) % 128;
    }

    public final void postLoad(Object adObject, Advertising.AdType adType, String mediator) {
        nextIndex = (stateIndex + 83) % 128;
        LocalEventManager.post(context, StringTable.loadEvent, buildEventParams(adObject, adType, mediator));
        stateIndex = (nextIndex + 93) % 128;
    }
    
    private static JSONObject buildBaseParams(Object adObject, Advertising.AdType adType) {
    	JSONObject params = new JSONObject();
    	try {
    		// Calls hashCode directly, so adObject must not be null; a hash of 255 gives "ff" and
    		// a hash of -1 gives "ffffffff", because the hex form is unsigned.
    		params.put(StringTable.adHashKey, Integer.toHexString(adObject.hashCode()));

            Integer typeValue = null;

            if (adType != null) {
                nextIndex = (stateIndex + 45) % 128;
                typeValue = adType.getValue();
            } else {
                stateIndex = (nextIndex + 71) % 128;
            }

    		// A null type leaves typeValue null, and putting null removes the key, so the payload
    		// then has no type entry.
    		params.put(StringTable.adTypeKey, typeValue);
    		params.put(StringTable.tagKey, decodeString("", false, 259, 2, 10).intern());
    	} catch (JSONException e) {
    		LogUtils.LogError(decodeString("", false, 245, 10, 29).intern(), decodeString("", false, 246, 11, 25).intern(), e);
    		// On a JSON failure the partly filled object is still returned, so callers get a
    		// payload instead of an exception.
    		return params;
    	}
    	stateIndex = (nextIndex + 35) % 128;
    	return params;
    }

    private static JSONObject buildEventParams(Object adObject, Advertising.AdType adType, String mediator) {
    	stateIndex = (nextIndex + 83) % 128;
    	JSONObject params = buildBaseParams(adObject, adType);
    	try {
    		// A null mediator likewise leaves this key out.
    		params.put(StringTable.mediatorKey, mediator);

    		params.put(StringTable.advertiserIdTypeKey, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
    	} catch (JSONException e) {
    		LogUtils.LogError(decodeString("", false, 245, 10, 29).intern(), decodeString("", false, 247, 19, 29).intern(), e);
    		return params;
    	}
    	stateIndex = (nextIndex + 125) % 128;
    	return params;
    }

    // Shifts each char by shift minus offset, rotates left by rotation and optionally reverses the result.
    private static String decodeString(final String encoded, final boolean reverse, final int shift, final int rotation, final int length) {
        char[] source = null;
        if (encoded != null) {
            source = encoded.toCharArray();
        }
        // The output has exactly length chars, and only the first length chars of encoded are
        // read.
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            stateIndex = (nextIndex + 105) % 128;
            shifted[i] = (char) ((source[i] + shift));
            shifted[i] -= offset;
        }

        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // For length 5 and rotation 2, [a,b,c,d,e] becomes [c,d,e,a,b]: the first rotation
            // chars move to the end and the rest shift to the front.
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
            stateIndex = (nextIndex + 111) % 128;
        }

        char[] result = shifted;

        if (reverse) {
            nextIndex = (stateIndex + 25) % 128;
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        }
        return new String(result);
    }

}

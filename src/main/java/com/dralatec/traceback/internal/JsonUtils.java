package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal json object operations such as copy or merge.
 */
public final class JsonUtils {

    private static int shiftKey = 173;

    public static JSONObject copy(JSONObject jsonobject) {
        return copyJson(jsonobject, false);
    }

    /*
     * Returns a deep copy of the given json, or an empty json if it is null or cannot be copied.
     */
    public static JSONObject copyJson(JSONObject jsonobject, boolean stripId) {
        if (jsonobject == null) {
            return new JSONObject();
        }
        try {
            JSONObject result = new JSONObject(new String(jsonobject.toString()));
            if (stripId) {
                result.remove(StringTable.strippedKey);
            }
            return result;
        }
        catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * merge adds the values of json2 to json1 and returns json1.
     *
     * @param   json1 Will be the base of the result. New values will be added to this.
     * @param   json2 That json object will be added to json1.
     * @return The result (merged) of json1 and json2.
     */
    public static JSONObject merge(JSONObject json1, JSONObject json2) {
        return JsonUtils.mergeInto(json1, json2, false);
    }

    /*
     * Merge json2 into json1, result in json1
     */
    public static JSONObject mergeInto(JSONObject json1, JSONObject json2, boolean stripId) {
        if (json2 != null) {
            Iterator<String> iterator = json2.keys();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                try {
                    json1.put(fieldName, json2.get(fieldName));
                    continue;
                }
                catch (JSONException e) {
                    LogUtils.LogError(decodeString("", false, 256, 15, 16).intern(), decodeString("", false, 272, 3, 19).intern(), e);
                }
            }
            if (stripId) {
                json1.remove(StringTable.strippedKey);
            }
        }
        return json1;
    }

    /*
     * Reads the array under tagName as a list of strings; returns the given list if there is no such array.
     */
    public static List<String> readStringList(JSONObject jsonobject, String tagName, List<String> defaultList) {
        JSONArray array = jsonobject.optJSONArray(tagName);
        if (array == null) {
            return defaultList;
        }
        List<String> result = new ArrayList<String>();
        int n = 0;
        while (n < array.length()) {
            result.add(array.optString(n));
            ++n;
        }
        return result;
    }

    public static void truncateStrings(JSONObject json, int maxLength) {
        try {
            JSONArray keysArray = json.names();
            if (keysArray == null) {
                return;
            }
            int index = 0;
            while (index < keysArray.length()) {
                String keyName = keysArray.optString(index);
                Object value = json.opt(keyName);
                String truncValue = JsonUtils.truncateValue(value, maxLength);
                if (truncValue != null) {
                    truncValue = truncValue.equals("") ? null : truncValue;
                    json.put(keyName, truncValue);
                }
                ++index;
            }
            return;
        }
        catch (JSONException e) {
            LogUtils.LogError(decodeString("", false, 256, 15, 16).intern(), decodeString("", true, 272, 2, 21).intern(), e);
            return;
        }
    }

    /*
     * truncate the given JSONArray.
     * traversal style like JSONObject truncate.
     */
    private static void truncateArray(JSONArray array, int maxLength) throws JSONException {
        for (int index = 0; index < array.length(); ++index) {
            Object object = array.opt(index);
            String value = JsonUtils.truncateValue(object, maxLength);
            if (value == null) continue;
            array.put(index, value);
        }
    }

    /*
     * Truncates a single value: objects and arrays are truncated in place and give null,
     * a string gives itself, or its shortened form with a suffix if it is longer than maxLength.
     */
    private static String truncateValue(Object value, int maxLength) throws JSONException {
        if (value instanceof JSONObject) {
            JsonUtils.truncateStrings((JSONObject)value, maxLength);
        } else if (value instanceof JSONArray) {
            JsonUtils.truncateArray((JSONArray)value, maxLength);
        } else if (value instanceof String) {
            String strValue = (String) value;
            if (strValue.length() <= maxLength) return strValue;
            return strValue.substring(0, maxLength) + decodeString("", false, 257, 5, 14).intern();
        }
        return null;
    }

    /**
     * Get string key-value map of the given json.
     * Returns null if a value cannot be read as a string.
     * @param   jsonObject The key-values of that will be put in the string map
     * @return The string map for the given json.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> stringMap = new HashMap<String, String>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                String value = jsonObject.getString(fieldName);
                stringMap.put(fieldName, value);
            }
            return stringMap;
        }
        catch (JSONException e) {
            return null;
        }
    }

   private static String decodeString(String encoded, boolean reverse,  int offset, int rotation, int length) {
	/* INIT DECODE PROCESS */
	char[] encodedChars = encoded != null ? encoded.toCharArray() : null;

	char[] out = new char[length];
	/* DECODING LOOP */
	for (int i = 0; i < length; i++) {
	    out[i] = (char) (encodedChars[i] + offset);
	    out[i] -= shiftKey;
	}

	/* ROTATE LEFT BY rotation */
	if (rotation > 0) {
	    char[] copy = new char[length];
	    System.arraycopy(out, 0, copy, 0, length);
	    System.arraycopy(copy, 0, out, length - rotation, rotation);
	    System.arraycopy(copy, rotation, out, 0, length - rotation);
	}

	/* REVERSE */
	if (reverse) {
	    char[] sout = new char[length];
	    for (int i = 0; i < length; i++) {
		sout[i] = out[length - i - 1];
	    }
	    out = sout;
	}

	return new String(out);
    }
}

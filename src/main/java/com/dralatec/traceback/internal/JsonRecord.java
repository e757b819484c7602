package com.dralatec.traceback.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonRecord represents the data of a single record.
 */
public final class JsonRecord implements Comparable {

    private boolean strict;
    private JSONObject json;

    public JsonRecord(JSONObject json, boolean strict) throws JSONException {
        if (json == null) {
            throw new NullPointerException(decode('\0', 24, 16).intern());
        }
        JSONObject nested = json.getJSONObject(decode('\ub914', 8, 0).intern());
        if (nested == null) {
            throw new JSONException(decode('\0', 32, 40).intern());
        }
        if (json.getJSONObject(decode('\ub914', 8, 0).intern()).getString(decode('\u8c50', 4, 72).intern()) == null) {
            throw new JSONException(decode('\0', 24, 76).intern());
        }
        if (json.getJSONObject(decode('\ub914', 8, 0).intern()).getLong(decode('\0', 2, 8).intern()) == 0) {
            throw new JSONException(decode('\0', 21, 100).intern());
        }
        if (json.getString(decode('\0', 4, 12).intern()) == null) {
            throw new JSONException(decode('\0', 24, 121).intern());
        }
        this.json = json;
        this.strict = strict;
    }

    public final synchronized JSONObject getJson() {
        return this.json;
    }

    /**
     * Truncates every string nested in this record's json that is longer than maxLength,
     * appending a suffix to the shortened strings.
     *
     * @param   maxLength The maximum length for a string that is recursively in this record's
     *              json.
     */
    public final synchronized void truncateStrings(int maxLength) {
        if (this.json != null) {
            JsonUtils.truncateStrings(this.json, maxLength);
        }
    }

    /**
     * Returns the nested json object of this record.
     * If that value is missing or not an object, this method returns null.
     * @return The nestedJson object of this record.
     */
    public final JSONObject getNestedJson() {
        return this.getJson().optJSONObject(decode('\ub914', 8, 0).intern());
    }

    private long getId() {
        return this.getJson().optJSONObject(decode('\ub914', 8, 0).intern()).optLong(decode('\0', 2, 8).intern());
    }

    private long getCount() {
        return this.getJson().optJSONObject(decode('\ub914', 8, 0).intern()).optInt(decode('\u5ea2', 2, 10).intern());
    }

    /**
     * Return label from this Record.
     *
     * @return  The string label for this Record.
     */
    public final String getLabel() {
        return this.getJson().optString(decode('\0', 4, 12).intern());
    }

    @Override
    public final String toString() {
        return this.getJson().toString();
    }

    /**
     * Records are ordered by their ids; records with the same id are ordered by their counts.
     *
     * @param   object    the specified object to compare with
     * @return  0 if both ids and counts are equal, otherwise a positive or negative value.
     */
    @Override
    public final int compareTo(Object object) {
        JsonRecord other = (JsonRecord)object;
        long thisId = this.getId();
        long otherId = other.getId();
        if (thisId > otherId) {
            return 1;
        }
        if (thisId == otherId) {
            long thisCount = this.getCount();
            long otherCount = other.getCount();
            if (thisCount >= otherCount) {
                return thisCount == otherCount ? 0 : 1;
            }
        }
        return -1;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other ||(other != null && this.getClass() == other.getClass()
        		?this.getJson().optString(decode('\0', 4, 12).intern()).equals(((JsonRecord)other).getJson().optString(decode('\0', 4, 12).intern()))
        		:false);
    }

    @Override
    public final int hashCode() {
        return this.getJson() == null ?0 :this.getJson().optString(decode('\0', 4, 12).intern()).hashCode();
    }
    /*
     * String Decode Utility
     */
    private static long decodeSeed = -555122728309082486L;
    private static char[] keyChars = {};
    private static String decode(char ch, int length, int offset) {
        char decodedChars[] = new char[length];
        for (int i = 0; i < length; ++i) {
            long tmp = decodeSeed * i;
            long tmp2 = ch ^ tmp;
            long dk = keyChars[offset + i];
            decodedChars[i] = (char) (int) (dk ^ tmp2);
        }
        return new String(decodedChars);
    }
}

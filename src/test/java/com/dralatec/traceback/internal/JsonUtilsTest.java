/*
 * Tests the static JsonUtils helpers on org.json objects. These include a deep copy that can drop
 * the stripped key, a merge into the first object, reading a string list with a default, in-place
 * truncation that removes empty strings at every depth, and conversion to a map of strings.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSON copies, merges, lists and truncation.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void copyIsDeepAndCanDropTheStrippedKey() throws Exception {
        // The nested object lets the test tell a deep copy from a shallow one. The stripped key is
        // what copyJson(source, true) must drop.
        JSONObject source = new JSONObject().put("inner", new JSONObject().put("a", 1)).put(StringTable.strippedKey, "id");

        JSONObject copy = JsonUtils.copyJson(source, true);
        // Changing the source's inner object after copying leaves the copy at 1, so inner objects
        // were copied too.
        source.getJSONObject("inner").put("a", 2);

        assertEquals(1, copy.getJSONObject("inner").getInt("a"));
        assertFalse(copy.has(StringTable.strippedKey));
        // The one-argument copy keeps the stripped key. For null it gives an empty object, not
        // null.
        assertTrue(JsonUtils.copy(source).has(StringTable.strippedKey));
        assertEquals(0, JsonUtils.copy(null).length());
    }

    @Test
    public void mergeAddsAndOverwritesIntoTheFirst() throws Exception {
        JSONObject first = new JSONObject().put("a", 1).put("b", 1);

        // The keys of the second object are written into first: b goes from 1 to 2 and c is added.
        // The object returned is first itself.
        JSONObject merged = JsonUtils.merge(first, new JSONObject().put("b", 2).put("c", 3));

        assertSame(first, merged);
        assertEquals(1, merged.getInt("a"));
        assertEquals(2, merged.getInt("b"));
        assertEquals(3, merged.getInt("c"));
        // A null second object leaves first as it is and returns it.
        assertSame(first, JsonUtils.merge(first, null));
    }

    @Test
    public void stringListIsReadOrTheDefaultGiven() throws Exception {
        JSONObject json = new JSONObject().put("list", new JSONArray().put("x").put(2));
        List<String> fallback = Arrays.asList("d");

        // Non-string elements are read as text, so the number 2 becomes "2".
        assertEquals(Arrays.asList("x", "2"), JsonUtils.readStringList(json, "list", fallback));
        // A missing key returns the very same fallback list, not a copy.
        assertSame(fallback, JsonUtils.readStringList(json, "missing", fallback));
    }

    /**
     * Strings longer than the limit get a hidden suffix, so only strings within it are used here.
     */
    @Test
    public void truncationKeepsShortStringsAndDropsEmptyOnesAtEveryDepth() throws Exception {
        // Every string here is at most 2 characters, well under the limit of 5. The number checks
        // that values that are not strings are left alone.
        JSONObject json = new JSONObject()
                .put("short", "abc")
                .put("empty", "")
                .put("number", 7)
                .put("nested", new JSONObject().put("empty", "").put("short", "de"))
                .put("array", new JSONArray().put("fg"));

        // Truncation changes json in place. Nothing is returned for the asserts to use.
        JsonUtils.truncateStrings(json, 5);

        assertEquals("abc", json.getString("short"));
        assertFalse(json.has("empty"));
        assertEquals(7, json.getInt("number"));
        // The empty string inside the nested object is removed too, so the walk goes down into
        // nested objects.
        assertFalse(json.getJSONObject("nested").has("empty"));
        assertEquals("de", json.getJSONObject("nested").getString("short"));
        // The array's string is kept as it is.
        assertEquals("fg", json.getJSONArray("array").getString(0));
    }

    @Test
    public void stringMapReadsEveryValueAsText() throws Exception {
        // Each value becomes its text form, so the number 1 is read as "1".
        Map<String, String> map = JsonUtils.toStringMap(new JSONObject().put("a", "x").put("n", 1));

        assertEquals("x", map.get("a"));
        assertEquals("1", map.get("n"));
    }
}

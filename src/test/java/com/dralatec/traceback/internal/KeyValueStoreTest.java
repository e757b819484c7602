/*
 * Checks a KeyValueStore built on the Robolectric application. A value put under a key can be read
 * back and then removed. Prefix queries count and return only the keys that start with the prefix.
 * Two stores with different names don't see each other's entries.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key-value store over Keeva.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own store
     * object. Every store these tests build passes null as the third constructor argument.
     */
    private final KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication(), "test.store", null);

    @Test
    public void valueIsKeptReadAndRemoved() {
        store.putValue("key", "value");
        assertEquals("value", store.getValue("key"));

        store.removeValue("key");
        assertNull(store.getValue("key"));
    }

    @Test
    public void prefixQueriesCountReadAndLimitTheEntriesInKeyOrder() {
        store.putValue("queue.2", "b");
        store.putValue("queue.1", "a");
        store.putValue("other.1", "c");

        assertEquals(2, store.countEntries("queue."));
        Map<String, String> all = store.queryEntries("queue.");
        assertEquals(2, all.size());
        assertEquals("b", all.get("queue.2"));
        // Keys were put as queue.2 and then queue.1, yet a limit of 1 keeps queue.1. So the limit
        // is applied after ordering by key, not by insertion order.
        Map<String, String> first = store.queryEntriesLimited("queue.", 1);
        assertEquals(1, first.size());
        assertEquals("a", first.get("queue.1"));
    }

    @Test
    public void storesOfOtherNamespacesAreApart() {
        store.putValue("key", "here");
        KeyValueStore other = new KeyValueStore(RuntimeEnvironment.getApplication(), "test.other", null);

        assertNull(other.getValue("key"));
        // An empty prefix matches every key, so a count of 0 shows the other store holds nothing
        // at all, not just no entry named key.
        assertEquals(0, other.countEntries(""));
    }
}

package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Gives extra data to merge into an event before it is sent; null adds nothing.
 */
public interface EventExpander {
    JSONObject getDataToExpand(JSONObject event);
}

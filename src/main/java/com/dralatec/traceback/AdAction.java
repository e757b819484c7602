package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * An ad action, as its JSON.
 */
public interface AdAction {
    JSONObject getAction();
}

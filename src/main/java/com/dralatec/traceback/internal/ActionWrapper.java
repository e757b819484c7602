/*
 * Holds the JSON action object passed to the constructor and returns that same reference through
 * the AdAction getter.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.AdAction;

import org.json.JSONObject;

public final class ActionWrapper
implements AdAction {
    private JSONObject action;

    public ActionWrapper(JSONObject action) {
        this.action = action;
    }

    
    @Override
    public final JSONObject getAction() {
        return this.action;
    }
}

package com.dralatec.traceback.internal;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Receives the result of a config fetch.
 */
interface ResponseHandler {
    void onConfigReceived(JSONObject result) throws UnsupportedEncodingException;

    void onConfigError(HttpResponse response);
}

package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config from the server, off the main thread.
 */
public final class ReportBuilder {
    private final RemoteValueFetcher settings;

    public ReportBuilder(RemoteValueFetcher settings) {
        this.settings = settings;
    }

    final RemoteValueFetcher getStorage() {
        return settings;
    }

    /**
     * Gets the url; the handler receives the body when the server answers 2xx with a JSON object,
     * and the response (null when there is none) otherwise.
     */
    final void fetch(final String url, final ResponseHandler handler) {
        new Thread(new SafeRunnable() {
            @Override
            public final void safeRun() throws Exception {
                HttpResponse response = url != null ? HttpHelper.get(url) : null;
                JSONObject result = null;
                if (response != null && response.getStatus().getCode() / 100 == 2 && response.getContent() != null) {
                    try {
                        result = new JSONObject(response.getContent());
                    } catch (JSONException e) {
                        result = null;
                    }
                }
                if (result != null) {
                    handler.onConfigReceived(result);
                } else {
                    handler.onConfigError(response);
                }
            }
        }).start();
    }
}

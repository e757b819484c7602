// Stand-in for the Singular SDK class of this name: only the members this project calls; not the real SDK.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {

    void handle(JSONObject attributionData);
}

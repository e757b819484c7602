// Stand-in for the Singular SDK class of this name: only the members this project calls; not the real SDK.
package net.singular.sdk;

import org.json.JSONObject;

public class Singular {

    // The project finds this field by its type through reflection (keep it the only boolean
    // field) and on one path reads it without setAccessible(true), so it is public; it is also
    // the way in for a host or test to mark the SDK initialized.
    public static boolean initialized;

    private static JSONObject attributionData;

    private Singular() {
    }

    // Hands the stored attribution data to the handler; does nothing while there is none.
    public static void getAttributionData(AttributionDataHandler handler) {
        JSONObject data = attributionData;
        if (data != null && handler != null) {
            handler.handle(data);
        }
    }

    // Way in for a host or test: the project only reads the attribution data.
    public static void setAttributionData(JSONObject data) {
        attributionData = data;
    }
}

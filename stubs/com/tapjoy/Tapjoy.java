// Stand-in for the Tapjoy SDK class of this name: only the members this project calls; not the real SDK.
package com.tapjoy;

public class Tapjoy {

    private Tapjoy() {
    }

    // Read by the Tapjoy connector to check the SDK version.
    public static String getVersion() {
        return "12.2.0";
    }
}

// Stand-in for the Adjust SDK class of this name: only the members this project calls; not the real SDK.
package com.adjust.sdk;

public class Adjust {

    private static final AdjustInstance defaultInstance = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    // Null until set through getDefaultInstance().setAdid(String).
    public static String getAdid() {
        return defaultInstance.getAdid();
    }
}

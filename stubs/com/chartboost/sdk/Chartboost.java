// Stand-in for the Chartboost SDK class of this name: only the members this project calls; not the real SDK.
package com.chartboost.sdk;

public class Chartboost {

    // The project looks up a static field of type Chartboost by reflection to find the SDK
    // instance, so the stand-in keeps one.
    private static final Chartboost instance = new Chartboost();

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "7.0.0";
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static class CBMediation {
    }
}

// Stand-in for the Chartboost SDK class of this name: only the members this project calls; not the real SDK.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND
    }

    public enum CBClickError {
        INTERNAL,
        URI_INVALID
    }
}

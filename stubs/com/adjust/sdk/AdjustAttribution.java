// Stand-in for the Adjust SDK class of this name: only the members this project calls; not the real SDK.
package com.adjust.sdk;

// The project reads every declared field by reflection and casts each value to String:
// declare only public String instance fields here.
public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}

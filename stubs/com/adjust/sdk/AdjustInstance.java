// Stand-in for the Adjust SDK class of this name: only the members this project calls; not the real SDK.
package com.adjust.sdk;

// Returned by Adjust.getDefaultInstance(); the project never names this type.
public class AdjustInstance {

    private String adid;
    private AdjustAttribution attribution;

    AdjustInstance() {
    }

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    // Way in for a host or test: the project only reads the attribution.
    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    String getAdid() {
        return adid;
    }

    // Way in for a host or test: the project only reads the adid, through Adjust.getAdid().
    public void setAdid(String adid) {
        this.adid = adid;
    }
}

// Stand-in for the Tapjoy SDK class of this name: only the members this project calls; not the real SDK.
package com.tapjoy;

public class TJPlacementData {

    private final String placementName;
    private final String url;
    private final String httpResponse;

    // Way in for a host or test: the project only reads these values.
    public TJPlacementData(String placementName, String url, String httpResponse) {
        this.placementName = placementName;
        this.url = url;
        this.httpResponse = httpResponse;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpResponse() {
        return httpResponse;
    }
}

// Stand-in for the AppsFlyer SDK class of this name: only the members this project calls; not the real SDK.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private String referrer;

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        return referrer;
    }

    // Way in for a host or test: the project only reads the referrer.
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}

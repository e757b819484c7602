// Stand-in for the AppsFlyer SDK class of this name: only the members this project calls; not the real SDK.
package com.appsflyer;

import android.content.Context;

import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    // The project finds this field by its type through reflection: keep it the only
    // instance field of type AppsFlyerConversionListener.
    private AppsFlyerConversionListener conversionListener;

    private final String uid = UUID.randomUUID().toString();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
    }

    // Generated once per process and kept for the life of the instance.
    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}

// Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    // One shared instance per process, whatever the context.
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    // Read by the AdMob connector to check the SDK version.
    public static String getVersionString() {
        return "17.2.0";
    }
}

// Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls; not the real SDK.
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    // Obtained through MobileAds.getRewardedVideoAdInstance(Context).
    public RewardedVideoAd() {
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }
}

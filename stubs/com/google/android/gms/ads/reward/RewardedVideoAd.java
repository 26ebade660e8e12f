// Stand-in for Google Mobile Ads' rewarded video (see MobileAds).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    RewardedVideoAdListener getRewardedVideoAdListener();

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}

// Stand-in for Google Mobile Ads (old API): no ad is ever served. Each rewarded-video instance
// reports every load as failed (no fill) on the main thread and is never loaded, so show() does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    static final int ERROR_CODE_NO_FILL = 3;

    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new NoFillRewardedVideoAd();
    }

    private static final class NoFillRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Override public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override public boolean isLoaded() {
            return false;
        }

        @Override public void show() {
        }
    }
}

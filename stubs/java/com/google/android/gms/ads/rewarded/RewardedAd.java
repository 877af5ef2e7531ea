// Stand-in for the Google Mobile Ads SDK: a full-screen ad that may grant a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

/**
 * Only load makes one, and only when a test turned fill on (StandInAds.setFill). A show grants a
 * reward only when a test asked for one (StandInAds.setReward) before calling show.
 */
public final class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    /** Answers on the main looper: an ad with fill, else "no fill". Context and id are not used. */
    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fills();
        StandInAds.post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(StandInAds.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports showed, then the reward (only if a test asked for it), then dismissed, on the main
     * looper; each ad shows once.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Runnable reward = null;
        if (StandInAds.rewards() && rewardListener != null) {
            RewardItem item = new RewardItem() {
                @Override
                public String toString() {
                    return "RewardItem(stand-in)";
                }
            };
            reward = () -> rewardListener.onUserEarnedReward(item);
        }
        if (StandInAds.playShow(activity, shown, () -> callback, reward)) {
            shown = true;
        }
    }
}

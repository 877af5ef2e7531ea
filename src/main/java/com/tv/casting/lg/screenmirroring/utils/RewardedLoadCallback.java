package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import j6.f_2;

/**
 * Stores the loaded ad for showRewardedAd. Failure clears it, with no retry.
 */
public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    RewardedLoadCallback() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        f_2.e(rewardedAd, "rewardedAd");
        AppState.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        f_2.e(adError, "adError");
        AppState.rewardedAd = null;
    }
}

/*
 * Result of a rewarded load on the configured id. A loaded ad is stored in AppState.rewardedAd for
 * showRewardedAd, and a failure clears it, so showRewardedAd then reports onRewardFailed. No retry
 * follows.
 */
package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import kotlin.jvm.internal.Intrinsics;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    RewardedLoadCallback() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
        AppState.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        AppState.rewardedAd = null;
    }
}

/*
 * Handles test-mode rewarded loads the same way RewardedLoadCallback handles normal ones: a loaded
 * ad is stored in AppState.rewardedAd and a failure clears it. It starts no further load.
 */
package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import kotlin.jvm.internal.Intrinsics;

public final class RewardedRetryLoadCallback extends RewardedAdLoadCallback {
    RewardedRetryLoadCallback() {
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

/*
 * Reports how a shown rewarded ad ended to the RewardCallback given to showRewardedAd, which may
 * be null. Dismissal clears the stored ad and calls onRewardDismissed, while a failure to show
 * calls onRewardFailed and leaves the stored ad in place. Neither path starts a new load, and
 * exceptions thrown by the callback are swallowed.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.RewardCallback;

import kotlin.jvm.internal.Intrinsics;

public final class RewardedShowCallback extends FullScreenContentCallback {
    final RewardCallback rewardCallback;

    RewardedShowCallback(RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        Log.e("CustomAds", "onAdDismissedFullScreenContent: ");
        // Cleared before the callback runs, so showRewardedAd called from onRewardDismissed finds
        // no ad and reports onRewardFailed.
        AppState.rewardedAd = null;
        RewardCallback rewardCallback = this.rewardCallback;
        try {
            if (rewardCallback != null) {
                rewardCallback.onRewardDismissed();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("CustomAds", "onAdFailedToShowFullScreenContent: ");
        RewardCallback rewardCallback = this.rewardCallback;
        try {
            if (rewardCallback != null) {
                rewardCallback.onRewardFailed();
            }
        } catch (Throwable th) {
        }
    }
}

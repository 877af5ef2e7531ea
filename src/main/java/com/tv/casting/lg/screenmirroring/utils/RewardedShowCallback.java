package com.tv.casting.lg.screenmirroring.utils;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.RewardCallback;

import j6.f_2;

import x5.g_2;
import x5.h_2;
import x5.k_2;

/**
 * Clears the stored ad only on dismissal, so showRewardedAd reports failure until a new ad is
 * loaded elsewhere. Listener exceptions are dropped.
 */
public final class RewardedShowCallback extends FullScreenContentCallback {
    final RewardCallback rewardCallback;

    RewardedShowCallback(RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Object result;
        super.onAdDismissedFullScreenContent();
        Log.e("CustomAds", "onAdDismissedFullScreenContent: ");
        AppState.rewardedAd = null;
        RewardCallback rewardCallback = this.rewardCallback;
        try {
            g_2.a_2 resultCompanion = g_2.f;
            if (rewardCallback != null) {
                rewardCallback.onRewardDismissed();
                result = k_2.a;
            } else {
                result = null;
            }
            g_2.b(result);
        } catch (Throwable th) {
            g_2.a_2 resultCompanion = g_2.f;
            g_2.b(h_2.a(th));
        }
    }

    /**
     * The stored ad stays set after a failed show, so a later showRewardedAd tries the same ad
     * again.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Object result;
        f_2.e(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("CustomAds", "onAdFailedToShowFullScreenContent: ");
        RewardCallback rewardCallback = this.rewardCallback;
        try {
            g_2.a_2 resultCompanion = g_2.f;
            if (rewardCallback != null) {
                rewardCallback.onRewardFailed();
                result = k_2.a;
            } else {
                result = null;
            }
            g_2.b(result);
        } catch (Throwable th) {
            g_2.a_2 resultCompanion = g_2.f;
            g_2.b(h_2.a(th));
        }
    }
}

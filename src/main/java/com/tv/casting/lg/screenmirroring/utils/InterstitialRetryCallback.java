/*
 * Load callback for the backup interstitial id. A loaded ad replaces AppState.interstitialAd, and
 * a failure clears it before retrying. With retryCount at 0, the count becomes 1 and
 * loadInterstitialWithFallback loads the backup again. At 1, the count resets to 0 and
 * loadInterstitialAd tries the primary id, whose callback does not retry, so the chain ends there.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialRetryCallback extends InterstitialAdLoadCallback {
    final Activity activity;

    InterstitialRetryCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        super.onAdLoaded(interstitialAd);
        AppState.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        AppState.interstitialAd = null;
        AdManager.Companion companion = AdManager.companion;
        if (companion.getRetryCount() == 1) {
            companion.setRetryCount(0);
            companion.loadInterstitialAd(activity);
            return;
        }
        companion.setRetryCount(companion.getRetryCount() + 1);
        companion.loadInterstitialWithFallback(activity);
    }
}

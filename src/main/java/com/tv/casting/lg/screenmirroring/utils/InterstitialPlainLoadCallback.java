package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import j6.f_2;

/**
 * Test-mode load result. Failure clears the stored ad with no retry.
 */
public final class InterstitialPlainLoadCallback extends InterstitialAdLoadCallback {
    InterstitialPlainLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        f_2.e(interstitialAd, "interstitialAd");
        super.onAdLoaded(interstitialAd);
        AppState.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        f_2.e(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        AppState.interstitialAd = null;
    }
}

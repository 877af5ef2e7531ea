package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import j6.f_2;

/**
 * Primary-path result: success replaces the stored ad, and failure clears it. There is no retry.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    InterstitialLoadCallback() {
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

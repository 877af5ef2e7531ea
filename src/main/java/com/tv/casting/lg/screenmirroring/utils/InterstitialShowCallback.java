package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnAdClosedListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Clears the stored ad before preloading, so showInterstitialAd never shows an ad that was already
 * used. The preload starts before the listener runs, and exceptions from the listener are dropped.
 * Used for both the immediate and the counted show path.
 */
public final class InterstitialShowCallback extends FullScreenContentCallback {
    final Activity activity;
    final OnAdClosedListener listener;

    InterstitialShowCallback(Activity activity, OnAdClosedListener onAdClosedListener) {
        this.activity = activity;
        listener = onAdClosedListener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AppState.interstitialAd = null;
        AdManager.Companion.loadInterstitialWithFallback(activity);
        try {
            if (listener != null) {
                listener.onAdClosed();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The stored ad is not cleared here. It stays until the new load replaces it or fails.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.Companion.loadInterstitialWithFallback(activity);
        try {
            if (listener != null) {
                listener.onAdClosed();
            }
        } catch (Throwable th) {
        }
    }
}

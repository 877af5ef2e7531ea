package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnAdClosedListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Same handling as InterstitialShowCallback; used for the counted show path. The stored ad is
 * cleared on dismissal, then a preload starts, then the listener runs.
 */
public final class InterstitialShowFallbackCallback extends FullScreenContentCallback {
    final Activity activity;
    final OnAdClosedListener listener;

    InterstitialShowFallbackCallback(Activity activity, OnAdClosedListener onAdClosedListener) {
        this.activity = activity;
        listener = onAdClosedListener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AppState.interstitialAd = null;
        AdManager.companion.loadInterstitialWithFallback(activity);
        OnAdClosedListener onAdClosedListener = listener;
        try {
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The stored ad is kept here until the preload replaces it or fails. Listener exceptions are
     * dropped.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.companion.loadInterstitialWithFallback(activity);
        OnAdClosedListener onAdClosedListener = listener;
        try {
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
            }
        } catch (Throwable th) {
        }
    }
}

package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnAdClosedListener;

import j6.f_2;

import x5.g_2;
import x5.h_2;
import x5.k_2;

/**
 * Clears the stored ad before preloading, so showInterstitialAd never shows an ad that was already
 * used. The preload starts before the listener runs, and exceptions from the listener are dropped.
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
        Object result;
        super.onAdDismissedFullScreenContent();
        AppState.interstitialAd = null;
        AdManager.companion.loadInterstitialWithFallback(activity);
        OnAdClosedListener onAdClosedListener = listener;
        try {
            g_2.a_2 resultCompanion = g_2.f;
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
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
     * The stored ad is not cleared here. It stays until the new load replaces it or fails.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Object result;
        f_2.e(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.companion.loadInterstitialWithFallback(activity);
        OnAdClosedListener onAdClosedListener = listener;
        try {
            g_2.a_2 resultCompanion = g_2.f;
            if (onAdClosedListener != null) {
                onAdClosedListener.onAdClosed();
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

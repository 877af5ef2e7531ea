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
     * The stored ad is kept here until the preload replaces it or fails. Listener exceptions are
     * dropped.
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

/*
 * Load callback for the primary app-open id, the last step of the chain started by loadAppOpenAd.
 * A loaded ad gets AppOpenContentCallback before show is called on the stored activity, so its
 * closing ends the flow. A load failure is logged and calls onOpenAdFinished at once instead of
 * retrying.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnOpenAdsListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final Activity activity;
    final OnOpenAdsListener listener;

    AppOpenLoadCallback(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        this.activity = activity;
        listener = onOpenAdsListener;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        ad.setFullScreenContentCallback(new AppOpenContentCallback(listener));
        ad.show(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.d("CustomAds", "error in loading");
        listener.onOpenAdFinished();
    }
}

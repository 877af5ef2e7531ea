/*
 * Ends the primary-path app-open flow. AppOpenLoadCallback attaches it to the ad it shows, and
 * both dismissal and a failure to show call onOpenAdFinished, so the caller continues either way
 * with no retry. The shown event is ignored.
 */
package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnOpenAdsListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppOpenContentCallback extends FullScreenContentCallback {
    final OnOpenAdsListener listener;

    AppOpenContentCallback(OnOpenAdsListener onOpenAdsListener) {
        listener = onOpenAdsListener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        listener.onOpenAdFinished();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        listener.onOpenAdFinished();
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}

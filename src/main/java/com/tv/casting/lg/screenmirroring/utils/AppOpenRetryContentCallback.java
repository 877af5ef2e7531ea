/*
 * Full-screen callback for an app-open ad loaded through the retry path. Dismissal ends the flow
 * through onOpenAdFinished, but a failure to show is handled like a load failure. With retryCount
 * at 0, the count becomes 1 and loadAppOpenAd tries the backup id again. At 1, the count goes back
 * to 0 and the primary loader takes over.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnOpenAdsListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppOpenRetryContentCallback extends FullScreenContentCallback {
    final OnOpenAdsListener listener;
    final Activity activity;

    AppOpenRetryContentCallback(OnOpenAdsListener onOpenAdsListener, Activity activity) {
        listener = onOpenAdsListener;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        listener.onOpenAdFinished();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        AdManager.Companion companion = AdManager.companion;
        if (companion.getRetryCount() == 1) {
            companion.setRetryCount(0);
            AdManager.Companion.reloadPrimaryAppOpenAd(companion, activity, listener);
        } else {
            companion.setRetryCount(companion.getRetryCount() + 1);
            companion.loadAppOpenAd(activity, listener);
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}

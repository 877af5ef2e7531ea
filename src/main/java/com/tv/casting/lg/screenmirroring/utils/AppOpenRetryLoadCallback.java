/*
 * Load callback for the backup app-open id, and for the fixed id in test mode. A loaded ad is
 * shown on the stored activity with AppOpenRetryContentCallback, so a failure to show also goes
 * through the retry steps. A load failure uses the shared retryCount: from 0 the backup is loaded
 * again and the count becomes 1, and from 1 the count returns to 0 and the primary id is loaded.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.OnOpenAdsListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppOpenRetryLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final Activity activity;
    final OnOpenAdsListener listener;

    AppOpenRetryLoadCallback(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        this.activity = activity;
        listener = onOpenAdsListener;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        ad.setFullScreenContentCallback(new AppOpenRetryContentCallback(listener, activity));
        ad.show(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.d("CustomAds", "error in loading");
        AdManager.Companion companion = AdManager.companion;
        // For example, two failures in a row take the count from 0 to 1 and back to 0, and the
        // second failure hands over to the primary loader.
        if (companion.getRetryCount() == 1) {
            companion.setRetryCount(0);
            AdManager.Companion.reloadPrimaryAppOpenAd(companion, activity, listener);
        } else {
            companion.setRetryCount(companion.getRetryCount() + 1);
            companion.loadAppOpenAd(activity, listener);
        }
    }
}

/*
 * Failure listener for a native load on the backup id; a successful load is delivered by the
 * loader's own native-ad handler. A failure follows the shared retryCount: from 0 the count
 * becomes 1 and loadNativeAdWithFallback runs again, and from 1 the count returns to 0 and
 * loadNativeAd tries the primary id. Both calls pass on the same nativeCallback.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tv.casting.lg.screenmirroring.utils.AdManager.Companion.NativeCallback;

import kotlin.jvm.internal.Intrinsics;

public final class NativeRetryListener extends AdListener {
    final Activity activity;
    final NativeCallback nativeCallback;

    NativeRetryListener(Activity activity, NativeCallback nativeCallback) {
        this.activity = activity;
        this.nativeCallback = nativeCallback;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        AdManager.Companion companion = AdManager.companion;
        if (companion.getRetryCount() == 1) {
            companion.setRetryCount(0);
            companion.loadNativeAd(activity, nativeCallback);
            return;
        }
        companion.setRetryCount(companion.getRetryCount() + 1);
        companion.loadNativeAdWithFallback(activity, nativeCallback);
    }
}

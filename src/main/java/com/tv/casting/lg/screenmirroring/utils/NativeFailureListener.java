package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports to the shared callback, which may belong to a later request than the failed one. Used
 * for primary-path and test-mode loads, with no retry.
 */
public final class NativeFailureListener extends AdListener {
    NativeFailureListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        AdManager.Companion.notifyCallbackFailed(AdManager.companion);
    }
}

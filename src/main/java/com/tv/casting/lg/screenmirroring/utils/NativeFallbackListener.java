package com.tv.casting.lg.screenmirroring.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

/**
 * Test-mode failure goes to the shared callback, with no retry.
 */
public final class NativeFallbackListener extends AdListener {
    NativeFallbackListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        AdManager.Companion.notifyCallbackFailed(AdManager.companion);
    }
}

// Stand-in for the Google Mobile Ads SDK: a loaded native ad (see AdLoader).
package com.google.android.gms.ads.nativead;

/** Callers only hold it and hand it to a view. */
public interface NativeAd {
    /** Gets each native ad an AdLoader loads. */
    interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

// Stand-in for the Google Mobile Ads SDK: hears what happens when a full-screen ad is shown.
package com.google.android.gms.ads;

/** Empty methods: subclasses override what they need and may call super. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}

// Stand-in for the Google Mobile Ads SDK: a full-screen interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAds;

/** Only load makes one, and only when a test turned fill on (StandInAds.setFill). */
public final class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    /** Answers on the main looper: an ad with fill, else "no fill". Context and id are not used. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fills();
        StandInAds.post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(StandInAds.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports showed, then dismissed, on the main looper; each ad shows once. */
    public void show(Activity activity) {
        if (StandInAds.playShow(activity, shown, () -> callback, null)) {
            shown = true;
        }
    }
}

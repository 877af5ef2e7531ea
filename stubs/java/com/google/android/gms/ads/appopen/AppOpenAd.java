// Stand-in for the Google Mobile Ads SDK: a full-screen ad shown when the app is opened.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInAds;

/** Only load makes one, and only when a test turned fill on (StandInAds.setFill). */
public final class AppOpenAd {
    /** Portrait orientation. */
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd() {
    }

    /**
     * Answers on the main looper: an ad with fill, else "no fill". Context, id and orientation are
     * not used.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
            AppOpenAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fills();
        StandInAds.post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new AppOpenAd());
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

    /** Hears how a load ends. Empty methods: subclasses override them and call super. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}

/*
 * Loads and shows AdMob interstitial, native, rewarded and app-open ads. In normal mode the ad
 * unit ids come from an AdConfig read once when the class is initialized; when AppState.isTestMode
 * is set they come from string resources and, for app-open, a fixed id. Interstitial and rewarded
 * results are stored in AppState by the separate load callback classes, and the show methods read
 * them from there; native and app-open results go straight to the caller's listener or to the
 * screen. The fallback loaders start on the backup id, and their retry callbacks use the shared
 * retryCount to choose between trying the backup again and switching to the primary loader.
 * Callers hear back only through the listener interfaces in Companion, and many failures are
 * either reported through one of those listeners or swallowed by catch blocks.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import model.AdConfig;

public final class AdManager {
    /**
     * Backup-retry counter read and written by the app-open, interstitial and native retry
     * callbacks alike. On a failure with the backup id, a count of 0 becomes 1 and the backup is
     * tried again; a count of 1 goes back to 0 and the primary id is tried.
     */
    private static int retryCount;
    public static final Companion companion;
    /**
     * Limit for non-immediate showInterstitialAd calls. With AppState.interstitialCount starting
     * at 0, the first five such calls only raise the count to 5, and the sixth shows the ad and
     * resets the count.
     */
    private static final int interstitialSkipLimit;
    /**
     * Listener from the latest loadNativeAd or loadNativeAdWithFallback call.
     * NativeFailureListener reports to whatever is stored here when its load fails, not to the
     * listener that started that load.
     */
    private static Companion.NativeCallback callback;
    /**
     * Assigned only in the static initializer, so every load sees the config as it was read then.
     * When it is null, each non-test load takes its no-id branch.
     */
    private static AdConfig adConfig;


    /**
     * Holds the listener interfaces, the load and show entry points and accessors for the outer
     * static state. The one instance made in the static initializer is handed to the callback
     * classes.
     */
    public static final class Companion {
        /**
         * Tells the caller it may continue after an interstitial request: after the ad is
         * dismissed or fails to show, or at once when no ad is shown.
         */
        public interface OnAdClosedListener {
            void onAdClosed();
        }

        /**
         * Called when the app-open flow ends: the ad was dismissed, it failed to show without a
         * retry, or no usable id remained.
         */
        public interface OnOpenAdsListener {
            void onOpenAdFinished();
        }

        /**
         * Receives a loaded native ad, or onCallbackFailed when no usable id exists or a load
         * fails with no retry left.
         */
        public interface NativeCallback {
            void onNativeLoaded(NativeAd mNativeAd);

            void onCallbackFailed();
        }

        /**
         * onRewardEarned comes from the reward listener passed to show. onRewardDismissed and
         * onRewardFailed come from RewardedShowCallback, and onRewardFailed is also called when no
         * rewarded ad is stored.
         */
        public interface RewardCallback {

            void onRewardEarned();

            void onRewardDismissed();

            void onRewardFailed();

        }
        private Companion() {
        }

        /**
         * Lets NativeFailureListener reach the private invokeFailureCallback.
         */
        public static final void notifyCallbackFailed(Companion companion) {
            companion.invokeFailureCallback();
        }

        /**
         * Gives the app-open retry callbacks access to the private loadPrimaryAppOpenAd.
         */
        public static final void reloadPrimaryAppOpenAd(Companion companion, Activity activity, OnOpenAdsListener onOpenAdsListener) {
            companion.loadPrimaryAppOpenAd(activity, onOpenAdsListener);
        }

        public static final int getInterstitialSkipLimit() {
            return interstitialSkipLimit;
        }

        public static final int getRetryCount() {
            return retryCount;
        }

        /**
         * In the shown code only the retry callbacks call this, each one either resetting the
         * count to 0 or adding one.
         */
        public final void setRetryCount(int value) {
            retryCount = value;
        }


        public final NativeCallback getCallback() {
            return callback;
        }

        public final void setCallback(NativeCallback value) {
            callback = value;
        }
        /**
         * Reads the shared field, so a failure goes to the listener of the latest native request,
         * and nothing happens when none is set.
         */
        private final void invokeFailureCallback() {
            if (getCallback() != null) {
                NativeCallback callback = getCallback();
                if (callback != null){
                    callback.onCallbackFailed();
                }
            }
        }



    /**
     * Starts an interstitial load on the primary id. InterstitialLoadCallback then stores the ad
     * in AppState.interstitialAd or clears it, with no retry. A null, blank or empty id clears the
     * stored ad at once, and any exception thrown while the request is built or started is
     * swallowed.
     */
    public static final void loadInterstitialAd(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        try {
            String interstitialAdId;
            if (adConfig != null && (interstitialAdId = adConfig.getInterstitialAdId()) != null && !StringsKt.isBlank(interstitialAdId)) {
                Boolean notEmpty = null;
                if (adConfig != null && (interstitialAdId = adConfig.getInterstitialAdId()) != null) {
                    notEmpty = interstitialAdId.length() > 0;
                }
                Intrinsics.checkNotNull(notEmpty);
                if (notEmpty) {
                    AdRequest request = new AdRequest.Builder().build();
                    AdConfig config = adConfig;
                    Intrinsics.checkNotNull(config);
                    InterstitialAd.load(activity, config.getInterstitialAdId(), request, new InterstitialLoadCallback());
                } else {
                    AppState.interstitialAd = null;
                }
            } else {
                AppState.interstitialAd = null;
            }
        } catch (Throwable th) {
        }
    }


    /**
     * Loads a native ad on the primary id and hands it to listener through the forNativeAd
     * handler. Load failures go through NativeFailureListener to the shared callback, which is set
     * first so that it names this listener.
     */
    public static final void loadNativeAd(Activity activity, NativeCallback listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Must come before the request, because NativeFailureListener reads this field rather than
        // holding the listener itself.
        callback = listener;
        try {
            boolean requested = false;
            String nativeAdId;
            if (adConfig != null && (nativeAdId = adConfig.getNativeAdId()) != null && !StringsKt.isBlank(nativeAdId)) {
                if (adConfig != null && (nativeAdId = adConfig.getNativeAdId()) != null && nativeAdId.length() > 0) {
                    String adUnitId = adConfig != null ? adConfig.getNativeAdId() : null;
                    new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                        if (listener != null) {
                            listener.onNativeLoaded(nativeAd);
                        }
                    }).withAdListener(new NativeFailureListener()).build().loadAd(new AdRequest.Builder().build());
                    requested = true;
                }
            }
            // requested stays false for a null config or a null, blank or empty id, and only that
            // case is reported here. A request that later fails is reported by the ad listener,
            // and an exception before requested is set goes to the outer catch with no report.
            if (!requested) {
                // No usable ad unit id: report the failure to the listener
                try {
                    if (listener != null) {
                        listener.onCallbackFailed();
                    }
                } catch (Throwable th) {
                }
            }
        } catch (Throwable th) {
        }
    }


    /**
     * Loads a rewarded ad into AppState.rewardedAd. In normal mode it uses the configured id with
     * RewardedLoadCallback and clears the stored ad when the id is unusable. In test mode it uses
     * the reward_ads resource with RewardedRetryLoadCallback. Neither callback starts another
     * load.
     */
    public static final void loadRewardedAd(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!AppState.isTestMode) {
            try {
                String rewardedAdId;
                if (adConfig != null && (rewardedAdId = adConfig.getRewardedAdId()) != null && !StringsKt.isBlank(rewardedAdId)) {
                    String rewardedAdId3;
                    Boolean it = null;
                    if (adConfig != null && (rewardedAdId3 = adConfig.getRewardedAdId()) != null) {
                        it = Boolean.valueOf(rewardedAdId3.length() > 0);
                    }
                    Intrinsics.checkNotNull(it);
                    if (it.booleanValue()) {
                        AdRequest request = new AdRequest.Builder().build();
                        RewardedAd.load(activity, adConfig != null ? adConfig.getRewardedAdId() : null, request, new RewardedLoadCallback());
                    } else {
                        AppState.rewardedAd = null;
                    }
                } else {
                    AppState.rewardedAd = null;
                }
            } catch (Throwable th) {
            }
        } else {
            // This branch is outside the try, so exceptions from it reach the caller.
            RewardedAd.load(activity, activity.getResources().getString(R.string.reward_ads), new AdRequest.Builder().build(), new RewardedRetryLoadCallback());
        }
    }

    /**
     * Loads an interstitial on the backup id with InterstitialRetryCallback, which retries the
     * backup or moves to loadInterstitialAd depending on retryCount. An unusable backup id only
     * clears AppState.interstitialAd and does not try the primary id. Test mode loads the
     * interstitial_full_screen resource with InterstitialLoadCallback, so no retry follows.
     */
    public static final void loadInterstitialWithFallback(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!AppState.isTestMode) {
            try {
                String interstitialAdIdBackup;
                if (adConfig != null && (interstitialAdIdBackup = adConfig.getInterstitialAdIdBackup()) != null && !StringsKt.isBlank(interstitialAdIdBackup)) {
                    Boolean notEmpty = null;
                    if (adConfig != null && (interstitialAdIdBackup = adConfig.getInterstitialAdIdBackup()) != null) {
                        notEmpty = interstitialAdIdBackup.length() > 0;
                    }
                    Intrinsics.checkNotNull(notEmpty);
                    if (notEmpty) {
                        AdRequest request = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, adConfig != null ? adConfig.getInterstitialAdIdBackup() : null, request, new InterstitialRetryCallback(activity));
                    } else {
                        AppState.interstitialAd = null;
                    }
                } else {
                    AppState.interstitialAd = null;
                }
            } catch (Throwable th) {
            }
        } else {
            InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_full_screen), new AdRequest.Builder().build(), new InterstitialLoadCallback());
        }
    }

    /**
     * Native counterpart of loadInterstitialWithFallback. Failures on the backup id go to
     * NativeRetryListener, which holds listener itself and can move on to loadNativeAd. Test mode
     * uses the native_ads resource with NativeFailureListener. An unusable backup id reports
     * onCallbackFailed rather than trying the primary id.
     */
    public static final void loadNativeAdWithFallback(Activity activity, NativeCallback listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Set in both modes, because the test-mode NativeFailureListener reads this field.
        callback = listener;
        if (!AppState.isTestMode) {
            try {
                boolean requested = false;
                String nativeAdIdBackup;
                if (adConfig != null && (nativeAdIdBackup = adConfig.getNativeAdIdBackup()) != null && !StringsKt.isBlank(nativeAdIdBackup)) {
                    if (adConfig != null && (nativeAdIdBackup = adConfig.getNativeAdIdBackup()) != null && nativeAdIdBackup.length() > 0) {
                        String adUnitId = adConfig != null ? adConfig.getNativeAdIdBackup() : null;
                        new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                            if (listener != null) {
                                listener.onNativeLoaded(nativeAd);
                            }
                        }).withAdListener(new NativeRetryListener(activity, listener)).build()
                                .loadAd(new AdRequest.Builder().build());
                        requested = true;
                    }
                }
                if (!requested) {
                    // No usable backup ad unit id: report the failure to the listener
                    try {
                        if (listener != null) {
                            listener.onCallbackFailed();
                        }
                    } catch (Throwable th) {
                    }
                }
            } catch (Throwable th) {
            }
        } else {
            String adUnitId = activity.getResources().getString(R.string.native_ads);
            new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                if (listener != null) {
                    listener.onNativeLoaded(nativeAd);
                }
            }).withAdListener(new NativeFailureListener()).build().loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Tries the backup app-open id first and shows the ad as soon as it loads. An unusable backup
     * id goes straight to loadPrimaryAppOpenAd. Load failures go through AppOpenRetryLoadCallback:
     * backup again, then primary.
     */
    public static final void loadAppOpenAd(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onOpenAdsListener, "onOpenAdsListener");
        Log.e("CustomAds", "loadOpenAds: " + getRetryCount());
        // The same retry callback serves whichever id is loaded below, so the retry chain runs in
        // test mode too.
        AppOpenRetryLoadCallback appOpenRetryLoadCallback = new AppOpenRetryLoadCallback(activity, onOpenAdsListener);
        AdRequest request = new AdRequest.Builder().build();
        if (!AppState.isTestMode) {
            // The backup id is skipped when it is null or equals the text "null" in any letter
            // case, such as "NULL". An empty id is caught by the length check below. Skipping it
            // goes straight to the primary id and leaves retryCount unchanged.
            if (adConfig != null && adConfig.getAppOpenAdIdBackup() != null && !StringsKt.equals(adConfig != null ? adConfig.getAppOpenAdIdBackup() : null, "null", true)) {
                String appOpenAdIdBackup = adConfig != null ? adConfig.getAppOpenAdIdBackup() : null;
                Intrinsics.checkNotNull(appOpenAdIdBackup);
                if (appOpenAdIdBackup.length() > 0) {
                    AppOpenAd.load(activity, adConfig != null ? adConfig.getAppOpenAdIdBackup() : null, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenRetryLoadCallback);
                    return;
                }
            }
            loadPrimaryAppOpenAd(activity, onOpenAdsListener);
            return;
        }
        // With retryCount at 0, repeated load failures here try this fixed id three times in all:
        // twice through the retry callback, then once in loadPrimaryAppOpenAd.
        AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenRetryLoadCallback);
    }

    /**
     * Last step of the app-open chain. It loads the primary id, or the fixed id in test mode, with
     * AppOpenLoadCallback, which shows the ad once loaded and ends the flow on failure without
     * retrying.
     */
    private static final void loadPrimaryAppOpenAd(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        Log.e("CustomAds", "laodCustomAds: ");
        AppOpenLoadCallback appOpenLoadCallback = new AppOpenLoadCallback(activity, onOpenAdsListener);
        AdRequest request = new AdRequest.Builder().build();
        if (!AppState.isTestMode) {
            if (adConfig != null && adConfig.getAppOpenAdId() != null && !StringsKt.equals(adConfig != null ? adConfig.getAppOpenAdId() : null, "null", true)) {
                String appOpenAdId = adConfig != null ? adConfig.getAppOpenAdId() : null;
                if (appOpenAdId != null && appOpenAdId.length() > 0) {
                    AppOpenAd.load(activity, adConfig != null ? adConfig.getAppOpenAdId() : null, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenLoadCallback);
                    return;
                }
            }
            // No usable primary id, so the listener is called before this method returns.
            onOpenAdsListener.onOpenAdFinished();
            return;
        }
        AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenLoadCallback);
    }


    /**
     * Shows the stored interstitial either at once (showImmediately) or on the counted call that
     * reaches the skip limit, and otherwise lets the caller continue through onAdClosed. A shown
     * ad reports its closing through InterstitialShowCallback.
     */
    public static final void showInterstitialAd(Activity activity, boolean showImmediately, OnAdClosedListener onAdClosedListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (showImmediately) {
            if (AppState.interstitialAd != null) {
                InterstitialAd interstitialAd = AppState.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
                interstitialAd = AppState.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(activity, onAdClosedListener));
                    return;
                }
                return;
            }
            AppLog.log("CustomAds", "showInterstitial else....");
            // Nothing to show: start a backup-first load for a later call and release the caller
            // now.
            loadInterstitialWithFallback(activity);
            try {
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                }
            } catch (Throwable th) {
            }
        } else if (AppState.interstitialCount != getInterstitialSkipLimit()) {
            Log.e("CustomAds", "showInterstitial: " + AppState.interstitialCount);
            AppState.interstitialCount++;
            Log.e("CustomAds", "showInterstitial after...: " + AppState.interstitialCount);
            try {
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                }
            } catch (Throwable th) {
            }
        } else {
            // Reset before the show, so the count starts over even when no ad is stored and the
            // call falls back to a reload.
            AppState.interstitialCount = 0;
            InterstitialAd interstitialAd = AppState.interstitialAd;
            if (interstitialAd != null) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
                interstitialAd = AppState.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(activity, onAdClosedListener));
                    return;
                }
                return;
            }
            AppLog.log("CustomAds", "showInterstitial else....");
            loadInterstitialWithFallback(activity);
            try {
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Shows AppState.rewardedAd with a reward listener that calls onRewardEarned, and attaches
     * RewardedShowCallback for dismissal and show failure. With no stored ad it reports
     * onRewardFailed and starts no load. Exceptions thrown by the callback are swallowed.
     */
    public static final void showRewardedAd(Activity activity, RewardCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (AppState.rewardedAd != null) {
            RewardedAd rewardedAd = AppState.rewardedAd;
            if (rewardedAd != null) {
                rewardedAd.show(activity, rewardItem -> {
                    Log.e("CustomAds", "showRewarded: ");
                    try {
                        if (callback != null) {
                            callback.onRewardEarned();
                        }
                    } catch (Throwable th) {
                    }
                });
            }
            RewardedAd rewardedAd2 = AppState.rewardedAd;
            if (rewardedAd2 != null) {
                rewardedAd2.setFullScreenContentCallback(new RewardedShowCallback(callback));
                return;
            }
            return;
        }
        AppLog.log("CustomAds", "showRewardedAds else....");
        try {
            if (callback != null) {
                callback.onRewardFailed();
            }
        } catch (Throwable th) {
        }
    }
}
    static {
        // Runs on first use of AdManager. It creates the single Companion instance that the
        // callbacks use, fixes the skip limit at 5 and reads the ad config once.
        companion = new Companion();
        interstitialSkipLimit = 5;
        adConfig = MyApplication.readConfig();
    }

}

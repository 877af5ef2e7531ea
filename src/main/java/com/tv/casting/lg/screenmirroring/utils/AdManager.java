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

import j6.f_2;

import model.AdConfig;

import p6.d_2;

import x5.g_2;
import x5.h_2;
import x5.k_2;

/**
 * Entry point for loading and showing interstitial, native, rewarded and app-open ads. All state
 * is static, so every caller shares one retry counter, one native callback and one config.
 */
public final class AdManager {
    /**
     * Shared by the interstitial, native and app-open retry callbacks. Starting at 0, the first
     * failure sets it to 1 and retries the backup id. The second failure resets it to 0 and tries
     * the primary id. Two retry chains running at once shift each other's step.
     */
    private static int retryCount;
    public static final Companion companion;
    /**
     * Set to 5 in the static initializer. showInterstitialAd compares AppState.interstitialCount
     * against it; it is not a limit on retryCount.
     */
    private static final int maxRetries;
    /**
     * Holds the last listener passed to either native load and is overwritten on each call. A
     * failure reported through notifyCallbackFailed reaches the most recent caller, which may not
     * be the one whose request failed.
     */
    private static Companion.NativeCallback callback;
    /**
     * Read once when the class is initialised. A config object replaced later in MyApplication is
     * not picked up here.
     */
    private static AdConfig adConfig;


    /**
     * Holds the listener interfaces and the load and show methods the callback classes in this
     * package call through AdManager.companion.
     */
    public static final class Companion {
        /**
         * Called once the caller's flow may continue, whether an ad was shown, failed to show or
         * was skipped.
         */
        public interface OnAdClosedListener {
            void onAdClosed();
        }

        /**
         * Signals the end of the app-open flow: the ad was dismissed, the primary path failed, or
         * no usable primary id exists.
         */
        public interface OnOpenAdsListener {
            void onOpenAdFinished();
        }

        /**
         * onNativeLoaded gets each loaded ad directly. onCallbackFailed fires when no request can
         * be made, or when a request fails on a path without retry.
         */
        public interface NativeCallback {
            void onNativeLoaded(NativeAd mNativeAd);

            void onCallbackFailed();
        }

        /**
         * onRewardEarned and onRewardDismissed can both fire for one show. onRewardFailed fires
         * when no ad is stored or the show fails.
         */
        public interface RewardCallback {

            void onRewardEarned();

            void onRewardDismissed();

            void onRewardFailed();

        }
        private Companion() {
        }

        /**
         * Lets the listener classes report a native failure to the shared callback.
         */
        public static final void notifyCallbackFailed(Companion companion) {
            companion.invokeFailureCallback();
        }

        /**
         * Gives the app-open retry callbacks access to the private loadCustomAds.
         */
        public static final void reloadCustomAds(Companion companion, Activity activity, OnOpenAdsListener onOpenAdsListener) {
            companion.loadCustomAds(activity, onOpenAdsListener);
        }

        public final int getMaxRetries() {
            return maxRetries;
        }

        public final int getRetryCount() {
            return retryCount;
        }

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
         * Only the last stored callback is told. Nothing happens when none is stored.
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
     * Loads from the primary interstitial id; InterstitialLoadCallback stores the result in
     * AppState.interstitialAd. An id failing either check clears any previously loaded ad. There
     * is no retry, and exceptions are caught and dropped.
     */
    public final void loadInterstitialAd(Activity activity) {
        f_2.e(activity, "activity");
        try {
            g_2.a_2 resultCompanion = g_2.f;
            String interstitialAdId;
            // The id must pass this check and then the non-empty check below before a request is
            // made.
            if (adConfig != null && (interstitialAdId = adConfig.getInterstitialAdId()) != null && !d_2.k(interstitialAdId)) {
                String interstitialAdId3;
                Boolean it = null;
                if (adConfig != null && (interstitialAdId3 = adConfig.getInterstitialAdId()) != null) {
                    it = Boolean.valueOf(interstitialAdId3.length() > 0);
                }
                f_2.c(it);
                if (it.booleanValue()) {
                    AdRequest request = new AdRequest.Builder().build();
                    AdConfig config = adConfig;
                    f_2.c(config);
                    InterstitialAd.load(activity, config.getInterstitialAdId(), request, new InterstitialLoadCallback());
                } else {
                    AppState.interstitialAd = null;
                }
            } else {
                AppState.interstitialAd = null;
            }
            g_2.b(k_2.a);
        } catch (Throwable th) {
            g_2.a_2 resultCompanion = g_2.f;
            g_2.b(h_2.a(th));
        }
    }


    /**
     * Stores listener as the shared callback before requesting, so NativeFailureListener reports
     * to it. Uses the primary native id with no retry.
     */
    public final void loadNativeAd(Activity activity, NativeCallback listener) {
        f_2.e(activity, "activity");
        callback = listener;
        try {
            g_2.a_2 resultCompanion = g_2.f;
            Object result = null;
            boolean requested = false;
            String nativeAdId;
            if (adConfig != null && (nativeAdId = adConfig.getNativeAdId()) != null && !d_2.k(nativeAdId)) {
                String nativeAdId3;
                if (adConfig != null && (nativeAdId3 = adConfig.getNativeAdId()) != null && nativeAdId3.length() > 0) {
                    String adUnitId = adConfig != null ? adConfig.getNativeAdId() : null;
                    // Each loaded ad goes straight to this call's listener, not to the shared
                    // callback.
                    new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                        if (listener != null) {
                            listener.onNativeLoaded(nativeAd);
                        }
                    }).withAdListener(new NativeFailureListener()).build().loadAd(new AdRequest.Builder().build());
                    result = k_2.a;
                    requested = true;
                }
            }
            if (!requested) {
                // No usable ad unit id: report the failure to the listener
                Object failureResult;
                try {
                    Object unit = null;
                    // A null listener means the failure goes unreported.
                    if (listener != null) {
                        listener.onCallbackFailed();
                        unit = k_2.a;
                    }
                    failureResult = g_2.b(unit);
                } catch (Throwable th) {
                    g_2.a_2 innerResultCompanion = g_2.f;
                    failureResult = g_2.b(h_2.a(th));
                }
                result = g_2.a(failureResult);
            }
            g_2.b(result);
        } catch (Throwable th) {
            g_2.a_2 resultCompanion = g_2.f;
            g_2.b(h_2.a(th));
        }
    }


    /**
     * Outside test mode, uses the configured rewarded id and clears AppState.rewardedAd when the
     * id is unusable. In test mode, uses the R.string.reward_ads resource. No load path retries.
     */
    public final void loadRewardedAd(Activity activity) {
        f_2.e(activity, "activity");
        if (!AppState.isTestMode) {
            try {
                g_2.a_2 resultCompanion = g_2.f;
                String rewardedAdId;
                if (adConfig != null && (rewardedAdId = adConfig.getRewardedAdId()) != null && !d_2.k(rewardedAdId)) {
                    String rewardedAdId3;
                    Boolean it = null;
                    if (adConfig != null && (rewardedAdId3 = adConfig.getRewardedAdId()) != null) {
                        it = Boolean.valueOf(rewardedAdId3.length() > 0);
                    }
                    f_2.c(it);
                    if (it.booleanValue()) {
                        AdRequest request = new AdRequest.Builder().build();
                        RewardedAd.load(activity, adConfig != null ? adConfig.getRewardedAdId() : null, request, new RewardedLoadCallback());
                    } else {
                        AppState.rewardedAd = null;
                    }
                } else {
                    AppState.rewardedAd = null;
                }
                g_2.b(k_2.a);
            } catch (Throwable th) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th));
            }
        } else {
            RewardedAd.load(activity, activity.getResources().getString(R.string.reward_ads), new AdRequest.Builder().build(), new RewardedRetryLoadCallback());
        }
    }

    /**
     * Uses the backup interstitial id; InterstitialRetryCallback retries on failure. Also called
     * after every dismissal or failed show, to preload the next ad. Test mode uses a resource id
     * with no retry.
     */
    public final void loadInterstitialWithFallback(Activity activity) {
        f_2.e(activity, "activity");
        if (!AppState.isTestMode) {
            try {
                g_2.a_2 resultCompanion = g_2.f;
                String interstitialAdIdBackup;
                if (adConfig != null && (interstitialAdIdBackup = adConfig.getInterstitialAdIdBackup()) != null && !d_2.k(interstitialAdIdBackup)) {
                    String interstitialAdIdBackup3;
                    Boolean it = null;
                    if (adConfig != null && (interstitialAdIdBackup3 = adConfig.getInterstitialAdIdBackup()) != null) {
                        it = Boolean.valueOf(interstitialAdIdBackup3.length() > 0);
                    }
                    f_2.c(it);
                    if (it.booleanValue()) {
                        AdRequest request = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, adConfig != null ? adConfig.getInterstitialAdIdBackup() : null, request, new InterstitialRetryCallback(activity));
                    } else {
                        AppState.interstitialAd = null;
                    }
                } else {
                    AppState.interstitialAd = null;
                }
                g_2.b(k_2.a);
            } catch (Throwable th) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th));
            }
        } else {
            InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_full_screen), new AdRequest.Builder().build(), new InterstitialPlainLoadCallback());
        }
    }

    /**
     * Uses the backup native id. On failure NativeRetryListener retries the backup once, then the
     * primary through loadNativeAd. Test mode uses R.string.native_ads and reports failure through
     * the shared callback.
     */
    public final void loadNativeAdWithFallback(Activity activity, NativeCallback listener) {
        f_2.e(activity, "activity");
        callback = listener;
        if (!AppState.isTestMode) {
            try {
                g_2.a_2 resultCompanion = g_2.f;
                Object result = null;
                boolean requested = false;
                String nativeAdIdBackup;
                if (adConfig != null && (nativeAdIdBackup = adConfig.getNativeAdIdBackup()) != null && !d_2.k(nativeAdIdBackup)) {
                    String nativeAdIdBackup3;
                    if (adConfig != null && (nativeAdIdBackup3 = adConfig.getNativeAdIdBackup()) != null && nativeAdIdBackup3.length() > 0) {
                        String adUnitId = adConfig != null ? adConfig.getNativeAdIdBackup() : null;
                        new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                            if (listener != null) {
                                listener.onNativeLoaded(nativeAd);
                            }
                        }).withAdListener(new NativeRetryListener(activity, listener)).build()
                                .loadAd(new AdRequest.Builder().build());
                        result = k_2.a;
                        requested = true;
                    }
                }
                if (!requested) {
                    // No usable backup ad unit id: report the failure to the listener
                    Object failureResult;
                    try {
                        Object unit = null;
                        if (listener != null) {
                            listener.onCallbackFailed();
                            unit = k_2.a;
                        }
                        failureResult = g_2.b(unit);
                    } catch (Throwable th) {
                        g_2.a_2 innerResultCompanion = g_2.f;
                        failureResult = g_2.b(h_2.a(th));
                    }
                    result = g_2.a(failureResult);
                }
                g_2.b(result);
            } catch (Throwable th) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th));
            }
        } else {
            String adUnitId = activity.getResources().getString(R.string.native_ads);
            new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                if (listener != null) {
                    listener.onNativeLoaded(nativeAd);
                }
            }).withAdListener(new NativeFallbackListener()).build().loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Tries the backup app-open id first and shows the ad as soon as it loads. An unusable backup
     * id goes straight to loadCustomAds. Load failures go through AppOpenRetryLoadCallback: backup
     * again, then primary.
     */
    public final void loadAppOpenAd(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        f_2.e(activity, "activity");
        f_2.e(onOpenAdsListener, "onOpenAdsListener");
        Log.e("CustomAds", f_2.k("loadOpenAds: ", Integer.valueOf(getRetryCount())));
        AppOpenRetryLoadCallback appOpenRetryLoadCallback = new AppOpenRetryLoadCallback(activity, onOpenAdsListener);
        AdRequest build = new AdRequest.Builder().build();
        f_2.d(build, "Builder().build()");
        if (!AppState.isTestMode) {
            // Falls through to the primary path when the backup id is missing or rejected by
            // either check.
            if (adConfig != null && adConfig.getAppOpenAdIdBackup() != null && !d_2.j(adConfig != null ? adConfig.getAppOpenAdIdBackup() : null, "null", true)) {
                String appOpenAdIdBackup = adConfig != null ? adConfig.getAppOpenAdIdBackup() : null;
                f_2.c(appOpenAdIdBackup);
                if (appOpenAdIdBackup.length() > 0) {
                    AppOpenAd.load(activity, adConfig != null ? adConfig.getAppOpenAdIdBackup() : null, build, 1, appOpenRetryLoadCallback);
                    return;
                }
            }
            loadCustomAds(activity, onOpenAdsListener);
            return;
        }
        // Test mode uses a fixed ad unit id with the same retry callback.
        AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", build, 1, appOpenRetryLoadCallback);
    }

    /**
     * Primary app-open path and last step of the retry chain. A load or show failure here ends the
     * flow through the listener instead of retrying. With no usable primary id, the listener is
     * told at once.
     */
    private final void loadCustomAds(Activity activity, OnOpenAdsListener onOpenAdsListener) {
        Log.e("CustomAds", "laodCustomAds: ");
        AppOpenLoadCallback appOpenLoadCallback = new AppOpenLoadCallback(activity, onOpenAdsListener);
        AdRequest build = new AdRequest.Builder().build();
        f_2.d(build, "Builder().build()");
        if (!AppState.isTestMode) {
            if (adConfig != null && adConfig.getAppOpenAdId() != null && !d_2.j(adConfig != null ? adConfig.getAppOpenAdId() : null, "null", true)) {
                String appOpenAdId = adConfig != null ? adConfig.getAppOpenAdId() : null;
                if (appOpenAdId != null && appOpenAdId.length() > 0) {
                    AppOpenAd.load(activity, adConfig != null ? adConfig.getAppOpenAdId() : null, build, 1, appOpenLoadCallback);
                    return;
                }
            }
            onOpenAdsListener.onOpenAdFinished();
            return;
        }
        AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", build, 1, appOpenLoadCallback);
    }


    /**
     * With showImmediately, a stored ad is shown. Otherwise onAdClosed fires at once and a backup
     * load starts for next time. Without showImmediately, calls are counted. Starting from 0,
     * calls 1 to 5 only increment the counter, and call 6 finds it at 5, resets it and tries to
     * show.
     */
    public final void showInterstitialAd(Activity activity, boolean showImmediately, OnAdClosedListener onAdClosedListener) {
        Object result;
        Object result2;
        Object result3;
        f_2.e(activity, "activity");
        if (showImmediately) {
            if (AppState.interstitialAd != null) {
                InterstitialAd interstitialAd = AppState.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
                InterstitialAd interstitialAd2 = AppState.interstitialAd;
                if (interstitialAd2 != null) {
                    // Attached right after show. Dismissal then clears the stored ad and starts a
                    // preload.
                    interstitialAd2.setFullScreenContentCallback(new InterstitialShowCallback(activity, onAdClosedListener));
                    return;
                }
                return;
            }
            AppLog.log("CustomAds", "showInterstitial else....");
            // The preload runs in the background; the caller is released immediately instead of
            // waiting for it.
            loadInterstitialWithFallback(activity);
            try {
                g_2.a_2 resultCompanion = g_2.f;
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                    result3 = k_2.a;
                } else {
                    result3 = null;
                }
                g_2.b(result3);
            } catch (Throwable th) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th));
            }
        } else if (AppState.interstitialCount != getMaxRetries()) {
            Log.e("CustomAds", f_2.k("showInterstitial: ", Integer.valueOf(AppState.interstitialCount)));
            int interstitialCount = AppState.interstitialCount;
            AppState.interstitialCount = interstitialCount + 1;
            Log.e("CustomAds", f_2.k("showInterstitial after...: ", Integer.valueOf(interstitialCount + 1)));
            try {
                g_2.a_2 resultCompanion = g_2.f;
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                    result2 = k_2.a;
                } else {
                    result2 = null;
                }
                g_2.b(result2);
            } catch (Throwable th2) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th2));
            }
        } else {
            // Reset before showing, so the next five calls skip again whether or not an ad is
            // stored.
            AppState.interstitialCount = 0;
            InterstitialAd interstitialAd3 = AppState.interstitialAd;
            if (interstitialAd3 != null) {
                if (interstitialAd3 != null) {
                    interstitialAd3.show(activity);
                }
                InterstitialAd interstitialAd4 = AppState.interstitialAd;
                if (interstitialAd4 != null) {
                    interstitialAd4.setFullScreenContentCallback(new InterstitialShowFallbackCallback(activity, onAdClosedListener));
                    return;
                }
                return;
            }
            AppLog.log("CustomAds", "showInterstitial else....");
            loadInterstitialWithFallback(activity);
            try {
                g_2.a_2 resultCompanion = g_2.f;
                if (onAdClosedListener != null) {
                    onAdClosedListener.onAdClosed();
                    result = k_2.a;
                } else {
                    result = null;
                }
                g_2.b(result);
            } catch (Throwable th3) {
                g_2.a_2 resultCompanion = g_2.f;
                g_2.b(h_2.a(th3));
            }
        }
    }

    /**
     * With no stored ad, onRewardFailed fires at once and nothing is loaded. The stored ad is
     * cleared on dismissal but not on a failed show.
     */
    public final void showRewardedAd(Activity activity, RewardCallback callback) {
        Object result;
        f_2.e(activity, "activity");
        if (AppState.rewardedAd != null) {
            RewardedAd rewardedAd = AppState.rewardedAd;
            if (rewardedAd != null) {
                rewardedAd.show(activity, rewardItem -> {
                    Log.e("CustomAds", "showRewarded: ");
                    try {
                        g_2.a_2 resultCompanion = g_2.f;
                        Object rewardResult;
                        if (callback == null) {
                            rewardResult = null;
                        } else {
                            callback.onRewardEarned();
                            rewardResult = k_2.a;
                        }
                        g_2.b(rewardResult);
                    } catch (Throwable th) {
                        g_2.a_2 resultCompanion = g_2.f;
                        g_2.b(h_2.a(th));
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
            g_2.a_2 resultCompanion = g_2.f;
            if (callback != null) {
                callback.onRewardFailed();
                result = k_2.a;
            } else {
                result = null;
            }
            g_2.b(result);
        } catch (Throwable th) {
            g_2.a_2 resultCompanion = g_2.f;
            g_2.b(h_2.a(th));
        }
    }
}
    static {
        // Both constants and the config are fixed here, before any method runs.
        companion = new Companion();
        maxRetries = 5;
        // MyApplication's config must be ready before AdManager is first used. If it is null,
        // every non-test load clears its ad or reports failure.
        adConfig = MyApplication.readConfig();
    }

}

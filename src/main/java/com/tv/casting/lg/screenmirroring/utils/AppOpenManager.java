/*
 * Shows an app open ad each time the whole app comes to the foreground, and prefetches the next
 * ad. Activity lifecycle callbacks record the current activity so the ad has a screen to appear
 * on. The process-wide ON_START event calls showAdIfAvailable, which shows a loaded ad or else
 * starts a load through fetchAd. After each ad is dismissed or fails to show, the ad is cleared
 * and fetchAd loads a new one. The ad unit id comes from the config read in the constructor, or a
 * fixed id in test mode.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import model.AdConfig;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, so the flag is shared by every instance; it is set when the ad appears full screen
     * and cleared when it is dismissed or fails.
     */
    private static boolean isAdShowing = false;

    private final MyApplication application;
    private Activity currentActivity;
    /**
     * Holds the ad that is loaded and not yet shown; null means none, which is all isAdAvailable
     * checks.
     */
    public AppOpenAd appOpenAd = null;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Stays null when the constructor returns early, and then fetchAd loads nothing outside test
     * mode.
     */
    private AdConfig adIdConfig = null;

    /**
     * Registering for activity callbacks and for the process lifecycle here means that the object
     * starts tracking as soon as it is created.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // A stored remote config that is an empty string stops construction before the config is
        // read; a null one does not.
        if (MyApplication.Companion.getInstance().getStorage().getRemoteConfig() != null) {
            if (MyApplication.Companion.getInstance().getStorage().getRemoteConfig().isEmpty()) {
                return;
            }
        }
        adIdConfig = MyApplication.readConfig();
    }

    /**
     * Shorthand method to build an ad request.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity != null) {
            AppLog.log(LOG_TAG, "onActivityCreated: " + activity.getClass().getName());
        } else {
            AppLog.log(LOG_TAG, "onActivityCreated else...: ");
        }
        // Both creation and resumption update the activity that showAdIfAvailable will show the ad
        // on.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            AppLog.log(LOG_TAG, "onActivityResumed: " + activity.getClass().getName());
        } else {
            AppLog.log(LOG_TAG, "onActivityResumed else...: ");
        }
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is the one being tracked, so another activity's
        // destruction leaves the reference in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * The activity last created or resumed and not destroyed since, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Reached through the generated lifecycle adapter when the process as a whole moves to the
     * foreground, not for each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppLog.log(LOG_TAG, "onStart");
        if (null != currentActivity) {
            AppLog.log(LOG_TAG, "onStart..... " + currentActivity.getClass().getName());

        }
        showAdIfAvailable();
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        // Loading is skipped while an unshown ad is held, so repeated calls do not replace it.
        if (isAdAvailable()) {
            AppLog.log(LOG_TAG, "fetchAd: ");
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);
                AppLog.log(LOG_TAG, "onAdLoaded: ");
                // Storing the ad here is what makes the next showAdIfAvailable call display it.
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                isAdShowing = false;
                AppLog.log(LOG_TAG, "error in loading");
            }
        };
        AdRequest request = buildAdRequest();
        // Outside test mode, an id that is null, the text "null" or empty means no load is
        // started.
        if (!AppState.isTestMode) {
            if (adIdConfig != null && adIdConfig.getAppOpenAdId() != null && !adIdConfig.getAppOpenAdId().equalsIgnoreCase("null")) {
                if (!adIdConfig.getAppOpenAdId().isEmpty()) {
                    AppOpenAd.load(application, adIdConfig.getAppOpenAdId(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
                }
            }
        } else {
            AppOpenAd.load(application, "ca-app-pub-3940256099942544/3419835294", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

    }


    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Example: on the first foreground no ad is held, so the else branch starts a load; on the
        // next foreground the loaded ad is shown.
        if (!isAdShowing && isAdAvailable()) {
            AppLog.log(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppLog.log(LOG_TAG, "onAdDismissedFullScreenContent");

                            // Clearing the ad before refetching lets fetchAd pass its
                            // isAdAvailable check and load a fresh ad.
                            appOpenAd = null;
                            isAdShowing = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppLog.log(LOG_TAG, "onAdFailedToShowFullScreenContent: ");
                            appOpenAd = null;
                            isAdShowing = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isAdShowing = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Uses the last tracked activity, which may be null if that activity has been
            // destroyed.
            appOpenAd.show(currentActivity);

        } else {
            AppLog.log(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }


}

// Stand-in for the Google Mobile Ads SDK: the switch a test uses to make loads fill, plus shared plumbing.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * There is no ad server, so every load fails with "no fill" and no ad ever rewards. A test may
 * call {@link #setFill} and {@link #setReward}; nothing else changes them. State is static, so a
 * test that changes it calls {@link #reset} afterwards.
 */
public final class StandInAds {
    private static boolean fill;
    private static boolean reward;

    private StandInAds() {
    }

    /** Test control: with true, later loads deliver an ad instead of "no fill". Default false. */
    public static void setFill(boolean value) {
        fill = value;
    }

    /**
     * Test control: with true, a rewarded ad shown later tells its OnUserEarnedRewardListener once
     * per show. Default false.
     */
    public static void setReward(boolean value) {
        reward = value;
    }

    /** Test control: back to the defaults, no fill and no reward. */
    public static void reset() {
        fill = false;
        reward = false;
    }

    /** For the stand-in's classes: whether a load made now fills. */
    public static boolean fills() {
        return fill;
    }

    /** For the stand-in's classes: whether a rewarded show started now rewards. */
    public static boolean rewards() {
        return reward;
    }

    /** For the stand-in's classes: the error every load gets without fill. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }

    /** For the stand-in's classes: runs the step later on the main looper, as the SDK answers. */
    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /**
     * For the stand-in's classes: plays one show of a full-screen ad on the main looper: showed,
     * then duringShow (may be null), then dismissed. The callback is fetched as each step runs,
     * since callers may set it right after show. Without an activity, or when the ad was shown
     * before, the callback hears a failed show instead. Returns whether the show plays.
     */
    public static boolean playShow(Activity activity, boolean shownBefore,
            Supplier<FullScreenContentCallback> callback, Runnable duringShow) {
        AdError refusal = activity == null ? new AdError(0, "No activity to show the ad in.")
                : shownBefore ? new AdError(1, "The ad was already shown.") : null;
        if (refusal != null) {
            post(() -> {
                FullScreenContentCallback c = callback.get();
                if (c != null) {
                    c.onAdFailedToShowFullScreenContent(refusal);
                }
            });
            return false;
        }
        post(() -> {
            FullScreenContentCallback c = callback.get();
            if (c != null) {
                c.onAdShowedFullScreenContent();
            }
        });
        if (duringShow != null) {
            post(duringShow);
        }
        post(() -> {
            FullScreenContentCallback c = callback.get();
            if (c != null) {
                c.onAdDismissedFullScreenContent();
            }
        });
        return true;
    }
}

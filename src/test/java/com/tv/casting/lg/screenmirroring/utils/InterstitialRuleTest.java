/*
 * Checks AdManager's interstitial frequency rule, which lives in AppState's static fields. Every
 * showInterstitialAd call runs its continuation straight away. Calls one to five only raise
 * AppState.interstitialCount, and the sixth resets the count to 0 and asks for an ad, whose answer
 * is posted to the main looper. The static state is reset before and after each test, so nothing
 * leaks between tests.
 */
package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.StandInAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRuleTest {
    /**
     * Run as both setup and teardown, so leftovers from other tests do not affect this one and
     * this one leaves none behind.
     */
    @Before
    @After
    public void reset() {
        AppState.isTestMode = false;
        AppState.interstitialCount = 0;
        AppState.interstitialAd = null;
        AdManager.companion.setRetryCount(0);
        StandInAds.reset();
    }

    @Test
    public void callsOneToFiveContinueAtOnceTheSixthGoesForAnAdAndStillContinues() {
        AppState.isTestMode = true;
        // A load that is asked for fills, so that the stored ad tells whether one was asked for.
        StandInAds.setFill(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Looper main = Looper.getMainLooper();
        shadowOf(main).idle();
        int[] continued = {0};

        for (int call = 1; call <= 5; call++) {
            // The continuation runs synchronously, so continued and the count both equal the call
            // number right after each call.
            AdManager.Companion.showInterstitialAd(activity, false, () -> continued[0]++);
            assertEquals(call, continued[0]);
            assertEquals(call, AppState.interstitialCount);
        }
        // Idling would complete any load that had been asked for; the stored ad is still null, so
        // none was.
        shadowOf(main).idle();
        assertNull("no ad asked for yet", AppState.interstitialAd);

        AdManager.Companion.showInterstitialAd(activity, false, () -> continued[0]++);
        assertEquals(6, continued[0]);
        // The sixth call resets the count to 0 and still continues at once, without waiting for
        // the ad.
        assertEquals(0, AppState.interstitialCount);
        // The ad request's answer is posted to the main looper and has not run yet.
        assertFalse("the ad stand-in's answer is pending", shadowOf(main).isIdle());
        shadowOf(main).idle();
        // Once the posted answer runs, the filled ad is stored.
        assertNotNull("an ad was asked for", AppState.interstitialAd);
    }
}

package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.StandInAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    private ActivityController<Activity> controller;

    @After
    public void reset() {
        // leave the process in the background, as the next test's app expects
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppState.isTestMode = false;
        StandInAds.reset();
    }

    @Test
    public void returnToTheForegroundWithNoFillShowsNothingAndCarriesOn() {
        AppState.isTestMode = true;
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tv.casting.lg.screenmirroring.androidx-startup");
        controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int failedLoads = logs("error in loading");

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // (the apps of earlier tests left their managers on the process lifecycle too)
        assertTrue("a new ad was asked for and none came", logs("error in loading") > failedLoads);
        assertEquals(0, logs("Will show ad."));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertFalse(controller.get().isFinishing());
    }

    private static int logs(String message) {
        return (int) ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> message.equals(l.msg)).count();
    }
}

/*
 * Checks the app-open ad manager's reaction to the app returning to the foreground. The process
 * lifecycle is driven by Robolectric activity controllers, ad fill is switched with
 * StandInAds.setFill, and outcomes are counted from log lines under the "AppOpenManager" tag. With
 * no fill, returning to the foreground asks for a new ad, shows nothing and leaves the activity
 * resumed. With an ad loaded while an older activity is closed behind the shown one, the return
 * shows the ad once and it is dismissed without a show failure. reset removes the test's manager
 * from the process lifecycle and the activity callbacks, sends the process to the background and
 * clears the shared static state.
 */
package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.StandInAds;
import com.google.gson.Gson;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import java.time.Duration;

import model.AdConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    private ActivityController<Activity> controller;
    private AppOpenManager manager;

    @After
    public void reset() {
        if (manager != null) {
            // The manager is removed from both the process lifecycle and the application's
            // activity callbacks, so it does not react to the activities of later tests.
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(manager);
            MyApplication.Companion.getInstance().unregisterActivityLifecycleCallbacks(manager);
        }
        // leave the process in the background, as the next test's app expects
        controller.pause().stop().destroy();
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the looper is advanced by a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppState.isTestMode = false;
        StandInAds.reset();
    }

    @Test
    public void returnToTheForegroundWithNoFillShowsNothingAndCarriesOn() {
        // Test mode stays set until reset clears it.
        AppState.isTestMode = true;
        followThisApp();
        controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Load failures logged before going to the background, so the check after the return
        // counts only new ones.
        int failedLoads = logs("error in loading");

        controller.pause().stop();
        // As in reset, the second lets the delayed stop reach the process lifecycle, so the
        // restart below counts as a return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // (the apps of earlier tests left their managers on the process lifecycle too)
        assertTrue("a new ad was asked for and none came", logs("error in loading") > failedLoads);
        // No ad is shown when none loaded.
        assertEquals(0, logs("Will show ad."));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void anOlderScreenClosedBehindTheShownOneLeavesTheAdAScreenToShowIn() {
        // Only this manager has an ad id (the app's own read no stored config), so the logs are its own.
        AdConfig config = new AdConfig();
        // The ad id is stored as the remote config before the manager is built; with fill on, the
        // manager's load succeeds.
        config.setAppOpenAdId("open-1");
        MyApplication.Companion.getInstance().getStorage().setRemoteConfig(new Gson().toJson(config));
        StandInAds.setFill(true);
        followThisApp();
        manager = new AppOpenManager(MyApplication.Companion.getInstance());
        // The older activity is paused before the new one is set up, and it is stopped and
        // destroyed only afterwards, so it closes behind the activity that is shown.
        ActivityController<Activity> older = Robolectric.buildActivity(Activity.class).setup();
        older.pause();
        controller = Robolectric.buildActivity(Activity.class).setup();
        older.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // With fill on, an ad is loaded by the time the looper is idle.
        assertTrue(manager.isAdAvailable());

        // With fill turned off, a load made from here on fails, so any ad shown on return must be
        // the one already loaded.
        StandInAds.setFill(false);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one show, no failure to show and one dismissal: the ad found the still-open
        // activity to show in.
        assertEquals(1, logs("Will show ad."));
        assertEquals(0, logs("onAdFailedToShowFullScreenContent: "));
        assertEquals(1, logs("onAdDismissedFullScreenContent"));
    }

    /**
     * The process lifecycle follows this test's app. androidx.startup runs once in the JVM, so for a
     * later test's app its initializer is called again by hand.
     */
    private static void followThisApp() {
        // androidx.startup initializes only once in the JVM; when an earlier test's app has
        // already run it eagerly, the process lifecycle initializer is called directly for this
        // app, and otherwise the startup provider is set up under the app's authority, which runs
        // it.
        Application app = RuntimeEnvironment.getApplication();
        if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            new ProcessLifecycleInitializer().create(app);
        } else {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.tv.casting.lg.screenmirroring.androidx-startup");
        }
    }

    private static int logs(String message) {
        // Counts exact message matches only, so messages with extra text, such as a failure
        // followed by its error, are not counted.
        return (int) ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> message.equals(l.msg)).count();
    }
}

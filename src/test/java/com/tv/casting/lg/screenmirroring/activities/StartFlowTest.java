/*
 * Walks the app's start screens under Robolectric: SplashActivity with its terms sheet fragment,
 * the remote config and the update dialog it triggers, PermissionActivity and the SelecsanActivity
 * menu. Config tests start a loopback HttpServer with serve(), then fetch() passes that server's
 * reply to the splash's private callback through ApiRequestTask and returns the parsed AdConfig.
 * Stored-config tests instead write JSON into AppPrefs before building the splash. Static AppState
 * fields and the application's config outlive a test, so tearDown restores them.
 */
package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.ApiRequestTask;
import com.tv.casting.lg.screenmirroring.utils.AppPrefs;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import model.AdConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ui.ViewIds;

/** The start flow: splash, the terms sheet, the config, the update dialog, the permission screen, the menu screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * The single permission the permission screen asks for, used both to grant it and to build the
     * system's reply.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Action of the intent Android starts for a runtime permission request; Robolectric records it
     * as a started activity.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application's own storage object, so values stored here reach the screens under test.
     */
    private final AppPrefs storage = MyApplication.Companion.getInstance().getStorage();
    private HttpServer server;

    /**
     * Stops the server at once and restores the ad flag, the interstitial counter and the config
     * that tests change.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        AppState.ADS_ENABLED = true;
        AppState.interstitialCount = 0;
        MyApplication.Companion.setConfig(null);
    }

    @Test
    public void theLauncherStartOfflineGoesThroughThePermissionScreenToHome() {
        // Built from the real launcher intent with no server running.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash moves on after a delay, so nextStarted advances the clock until a start
        // appears.
        Intent next = nextStarted(splash);
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        permission.findViewById(R.id.cont_grant).performClick();
        Intent request = shadowOf(permission).getNextStartedActivity();
        // Granting first makes later permission checks agree with the granted result sent next.
        shadowOf(app).grantPermissions(STORAGE);
        answer(permission, request, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(permission).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredConfigShowsTheTermsSheetWhichAcceptsOnlyWhenTicked() {
        AdConfig stored = new AdConfig();
        // With a stored config, the splash shows the terms sheet, which is awaited below.
        stored.setPrivacyUrl("https://privacy.example/policy");
        storage.setRemoteConfig(new Gson().toJson(stored));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Waits.until(() -> terms(splash) != null && terms(splash).getView() != null);
        TextView privacy = terms(splash).requireView().findViewById(ViewIds.privacyText);
        // The trailing space is part of the text the sheet sets.
        assertEquals("I agree to the Terms of Service and Privacy Policy ", privacy.getText().toString());
        privacy.performClick();
        // Tapping the text opens the stored privacy URL.
        assertEquals("https://privacy.example/policy", shadowOf(splash).getNextStartedActivity().getDataString());

        // With the box unticked, accept only toasts and stores nothing.
        terms(splash).requireView().findViewById(ViewIds.acceptLayout).performClick();
        assertEquals("please accept our terms and conditions.", ShadowToast.getTextOfLatestToast());
        assertFalse(storage.isAcceptTerms());
        ((CheckBox) terms(splash).requireView().findViewById(ViewIds.checkBox)).setChecked(true);
        terms(splash).requireView().findViewById(ViewIds.acceptLayout).performClick();
        // Ticked, accept stores the acceptance and leads on to PermissionActivity.
        assertTrue(storage.isAcceptTerms());
        assertEquals(PermissionActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void declineClosesTheApp() {
        // An empty stored config is enough to bring up the sheet.
        storage.setRemoteConfig(new Gson().toJson(new AdConfig()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Waits.until(() -> terms(splash) != null && terms(splash).getView() != null);
        terms(splash).requireView().findViewById(ViewIds.declineButton).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theConfigIsParsedAndAForcedUpdateShowsTheDialogWithLaterDisabled() throws Exception {
        // Two interstitial and three native entries, a privacy URL holding the text null, and
        // versionForceUpdate true.
        serve("{\"adAppId\":\"app~1\",\"appPrivacyUrl\":\"null\",\"adInterstitial\":[{\"adId\":\"i1\"},{\"adId\":\"i2\"}],"
                + "\"adNative\":[{\"adId\":\"n1\"},{\"adId\":\"n2\"},{\"adId\":\"n3\"}],\"versionCheck\":true,\"versionCode\":\"9\","
                + "\"versionName\":\"1.7\",\"versionForceUpdate\":true,\"versionUpdateMsg\":\"Please update\","
                + "\"versionDownloadUrl\":\"https://update.example/app\"}");
        storage.setAcceptTerms(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AdConfig config = fetch(splash);

        assertEquals("app~1", config.getAdAppId());
        // The text null is read as no URL and kept as an empty string.
        assertEquals("", config.getPrivacyUrl());
        assertEquals("i1", config.getInterstitialAdId());
        // Two interstitial entries fill the id and its backup in order.
        assertEquals("i2", config.getInterstitialAdIdBackup());
        assertEquals("n1", config.getNativeAdId());
        assertNull("three entries give only the first", config.getNativeAdIdBackup());
        // versionCode arrives as the string 9 and is read as the int 9.
        assertEquals(9, config.getVersionCode());
        assertEquals("1.7", config.getVersionName());
        assertTrue(config.isForceUpdate());
        // The parsed config is also what MyApplication.readConfig returns.
        assertEquals(config.getAdAppId(), MyApplication.readConfig().getAdAppId());

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Forced, the dialog disables Later.
        assertFalse(update.findViewById(R.id.btnLater).isEnabled());
        assertEquals("Please update", ((TextView) update.findViewById(R.id.txtUpdateMessage)).getText().toString());

        update.findViewById(R.id.btnUpdate).performClick();
        // Update opens the download URL with startActivityForResult, so its return can be handled.
        Intent link = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("https://update.example/app", link.getDataString());
        // Coming back with RESULT_CANCELED must leave the forced dialog showing.
        shadowOf(splash).receiveResult(link, Activity.RESULT_CANCELED, null);
        assertTrue("back from the link, the forced update asks again", update.isShowing());
    }

    @Test
    public void aVersionNameWithTwoDotsAndACodeWrittenAsADecimalStillReachTheUpdateDialog() throws Exception {
        // versionCode 9.0 and a three-part versionName; neither may stop the parse or the dialog.
        serve("{\"versionCheck\":true,\"versionCode\":\"9.0\",\"versionName\":\"1.6.1\"}");
        storage.setAcceptTerms(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 9.0 is read as 9.
        assertEquals(9, fetch(splash).getVersionCode());
        // Not forced, so Later stays enabled.
        assertTrue(update().findViewById(R.id.btnLater).isEnabled());
    }

    @Test
    public void theAppsOwnConfigShowsItsUpdateDialogOnTheScreenAndUpdateOpensTheLink() throws Exception {
        serve("{\"versionCheck\":true,\"versionCode\":\"9\",\"versionName\":\"1.7\",\"versionUpdateMsg\":\"Please update\","
                + "\"versionDownloadUrl\":\"https://update.example/app\"}");
        // A plain Activity is on screen; the application's listener must show the dialog over it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // configListener is private in MyApplication; reflection lets the fetch end in the
        // application's own callback.
        Field listener = MyApplication.class.getDeclaredField("configListener");
        listener.setAccessible(true);
        new ApiRequestTask(app, 11011, "http://127.0.0.1:" + server.getAddress().getPort() + "/config", null,
                (ApiRequestTask.RequestCallback) listener.get(app)).execute();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A non-null window token shows the dialog was attached to an activity window.
        assertNotNull("shown in the screen's window", update().getWindow().getAttributes().token);
        assertEquals("Please update", ((TextView) update().findViewById(R.id.txtUpdateMessage)).getText().toString());
        update().findViewById(R.id.btnUpdate).performClick();
        assertEquals("https://update.example/app", shadowOf(screen).getNextStartedActivity().getDataString());

        // with no message and no link it still shows, and Update just closes it
        MyApplication.Companion.setConfig(new AdConfig());
        ((MyApplication) app).showUpdateDialog(screen);
        // An empty AdConfig still yields a dialog; with no URL, Update only dismisses it and
        // starts nothing.
        Dialog plain = update();
        plain.findViewById(R.id.btnUpdate).performClick();
        assertFalse(plain.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void adIdsAreReadOnlyForAFreeUserAndASuspendedAppShowsTheUpdateDialog() throws Exception {
        // One interstitial entry plus the suspend flag.
        serve("{\"adInterstitial\":[{\"adId\":\"i1\"}],\"isAppSuspend\":true}");
        // With ads off the interstitial id must stay unread.
        AppState.ADS_ENABLED = false;
        storage.setAcceptTerms(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AdConfig config = fetch(splash);

        // Null despite the entry, because ads are off.
        assertNull(config.getInterstitialAdId());
        assertTrue(config.isAppSuspended());
        // Suspension disables Later just as a forced update does.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnLater).isEnabled());
    }

    @Test
    public void theMenuPrivacyButtonBeforeAnyConfigOpensNothing() {
        // No config stored or fetched, so there is no privacy URL.
        SelecsanActivity menu = Robolectric.buildActivity(SelecsanActivity.class).setup().get();
        menu.findViewById(R.id.img_privacy_polilicy).performClick();
        // Nothing starts and the menu stays open.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void thePermissionScreenAsksAgainAfterADenial() {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        permission.findViewById(R.id.cont_grant).performClick();
        Intent request = shadowOf(permission).getNextStartedActivity();
        // The grant button starts the system permission request.
        assertEquals(REQUEST, request.getAction());
        answer(permission, request, PackageManager.PERMISSION_DENIED);
        // A denial shows an AlertDialog with the required-permission message.
        Dialog asking = ShadowDialog.getLatestDialog();
        assertTrue(asking.isShowing());
        assertEquals(app.getString(R.string.str_required_permission_msg),
                ((TextView) asking.findViewById(android.R.id.message)).getText().toString());

        ((android.app.AlertDialog) asking).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, hence idle before checking.
        idle();
        assertEquals("asked again", REQUEST, shadowOf(permission).getNextStartedActivity().getAction());
        // Exactly one new request followed the denial.
        assertNull(shadowOf(permission).getNextStartedActivity());
    }

    @Test
    public void theMenuScreenButtonsAndBack() {
        AdConfig stored = new AdConfig();
        stored.setPrivacyUrl("https://privacy.example/policy");
        storage.setRemoteConfig(new Gson().toJson(stored));
        SelecsanActivity menu = Robolectric.buildActivity(SelecsanActivity.class).setup().get();

        // Mirror starts a screen with the extra what set to remote.
        menu.findViewById(R.id.img_mirror).performClick();
        assertEquals("remote", shadowOf(menu).getNextStartedActivity().getStringExtra("what"));
        menu.findViewById(R.id.img_cast).performClick();
        Intent cast = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals("cast", cast.getStringExtra("what"));
        // Cast opens MainActivity with what set to cast and finishes the menu.
        assertTrue(menu.isFinishing());
        menu.findViewById(R.id.img_privacy_polilicy).performClick();
        assertEquals("https://privacy.example/policy", shadowOf(menu).getNextStartedActivity().getDataString());
        // Share goes through a chooser; the wrapped intent's text carries a store details link
        // with the package name.
        menu.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
        menu.findViewById(R.id.img_rate_us).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());

        // A fresh menu, because the first is already finishing after Cast.
        SelecsanActivity again = Robolectric.buildActivity(SelecsanActivity.class).setup().get();
        again.onBackPressed();
        idle();
        // Back asks for confirmation; Yes finishes the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        assertTrue(again.isFinishing());
    }

    /** The system's answer to the permission request, as its dialog returns it. */
    private static void answer(Activity activity, Intent request, int result) {
        // Sent as RESULT_OK with the names and a per-permission result array, one entry matching
        // STORAGE; result alone decides granted or denied.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** Feeds the splash's own config callback the loopback server's answer, as its fetch does. */
    private AdConfig fetch(SplashActivity splash) throws Exception {
        // adCallback is private; reading it hands the server's reply to the same callback the
        // splash's own fetch uses.
        Field callback = SplashActivity.class.getDeclaredField("adCallback");
        callback.setAccessible(true);
        new ApiRequestTask(splash, 11011, "http://127.0.0.1:" + server.getAddress().getPort() + "/config", null,
                (ApiRequestTask.RequestCallback) callback.get(splash)).execute();
        // Every config served here ends in a dialog, so a showing dialog means the callback has
        // run and the config is set.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return splash.getAppConfig$tvcast();
    }

    private void serve(String json) throws Exception {
        // Port 0 lets the OS choose a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            // The length sent is the UTF-8 byte count, which can exceed the character count.
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static Dialog update() {
        return ShadowDialog.getLatestDialog();
    }

    private static Fragment terms(SplashActivity splash) {
        // The terms sheet is found by its fragment tag; null until the splash adds it.
        return splash.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
    }

    /** Lets the screen run (timers included) until it starts the next one. */
    private static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = {null};
        Waits.until(() -> {
            // Advances the paused main looper 100 ms per poll so delayed posts, such as the
            // splash's timer, fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

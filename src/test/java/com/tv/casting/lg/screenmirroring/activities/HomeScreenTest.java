/*
 * Drives MainActivity under Robolectric against StandInTv instances on loopback. DiscoveryManager
 * finds them through a comma-separated list of addresses in a system property. Each test opens the
 * screen through open(), advances it by idling the main looper, and waits on the TV's log of
 * received commands. Connecting chains startTv, open, showFound and a tap on the picker's row.
 * MainActivity.Companion, AppState, AdManager, StandInAds and the database hold static state, and
 * tearDown resets all of it so no test sees another's.
 */
package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.StandInAds;
import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.FakeMediaStore;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.database.AppDatabase;
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import database.DeviceManager;
import model.DeviceEvent;
import model.DeviceModel;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import standin.StandInTv;
import ui.ViewIds;

/** The home screen: find, connect and pair, saved TVs, the remote and its free-press gate, the tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every TV started, including ones not kept in tv, so that tearDown can stop each.
     */
    private final List<StandInTv> tvs = new ArrayList<>();
    /**
     * Filled by onDeviceEvent only while this test is registered on the EventBus.
     */
    private final List<DeviceEvent> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The TV the test checks, which is the last one startTv returned.
     */
    private StandInTv tv;

    @After
    public void tearDown() {
        // The activity is torn down first and discovery stopped. The test then waits until the SDK
        // and looper are idle, so nothing posts to the next test's looper, and only after that are
        // the TVs stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DiscoveryManager.getInstance().stop();
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        Waits.until(Waits::castSdkIdle);
        tvs.forEach(StandInTv::stop);
        // These Companion fields are static and would otherwise carry into the next test.
        MainActivity.Companion.getDiscoveredDevices().clear();
        MainActivity.Companion.setBound(false);
        MainActivity.Companion.setSearchService(null);
        MainActivity.Companion.setDeviceListAdapter(null);
        MainActivity.Companion.setPendingConnect(false);
        MainActivity.Companion.setPairingCodeDialog(null);
        MainActivity.Companion.setPairDialog(null);
        MainActivity.Companion.setMContext(null);
        AppState.device = null;
        AppState.keyClickCount = 0;
        AppState.interstitialCount = 0;
        AppState.interstitialAd = null;
        AppState.rewardedAd = null;
        AppState.isTestMode = false;
        AdManager.companion.setRetryCount(0);
        AdManager.companion.setCallback(null);
        StandInAds.reset();
        // The database outlives the test.
        inBackground(() -> AppDatabase.getInstance(app).clearAllTables());
    }

    @Test
    public void pickerListsTheLgTvsFoundAndATapConnectsAddAndRefreshSearchAgain() throws Exception {
        // Both TVs are discovered, but only the one named with "LG" gets a row. tv is reassigned
        // to the Living Room TV.
        tv = startTv("Bedroom TV", null);
        tv = startTv("LG Living Room", null);
        open(null);
        showFound();
        RecyclerView found = sheetList();
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("LG Living Room", ((TextView) found.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        found.getChildAt(0).performClick();
        Waits.until(() -> AppState.device != null);
        tv.waitFor("connect -> ready"::equals, 5000);
        // The header shows the name without its "LG " prefix: "LG Living Room" becomes "Living
        // Room".
        assertEquals("Living Room", text(R.id.txtConnectedName));
        assertEquals("Device connected successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDisconnected).getVisibility());

        // Add, like refresh below, clears the found list at once and searches again, so it is
        // empty straight after the tap and refills to one entry.
        activity.findViewById(R.id.fabAdd).performClick();
        assertTrue(MainActivity.Companion.getDiscoveredDevices().isEmpty());
        Waits.until(() -> MainActivity.Companion.getDiscoveredDevices().size() == 1);
        idle();
        sheet().requireView().findViewById(R.id.refreshFloatBtn).performClick();
        assertTrue(MainActivity.Companion.getDiscoveredDevices().isEmpty());
        Waits.until(() -> MainActivity.Companion.getDiscoveredDevices().size() == 1);
    }

    @Test
    public void aTvThatAsksForAPinGetsTheCodeTypedAndAWrongCodeFails() throws Exception {
        tv = startTv("LG Bedroom", "1234");
        open(null);
        showFound();
        sheetList().getChildAt(0).performClick();
        Waits.until(() -> MainActivity.Companion.getPairingCodeDialog() != null);
        // Added after the app's own listener, and told in the same main-thread turn.
        List<ServiceCommandError> failures = new ArrayList<>();
        // Only connection failures are recorded; the listener's other callbacks do nothing.
        MainActivity.Companion.getDiscoveredDevices().get(0).addListener(new ConnectableDeviceListener() {
            @Override
            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                failures.add(error);
            }

            @Override
            public void onDeviceReady(ConnectableDevice device) {
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
            }

            @Override
            public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType type) {
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            }
        });
        // A wrong PIN makes the TV log "wrong code", after which the dialog closes, no device is
        // current, and the header reads not connected.
        enterPin("0000");
        tv.waitFor("pair 0000 -> wrong code"::equals, 5000);
        Waits.until(() -> failures.size() == 1);
        assertFalse(MainActivity.Companion.getPairingCodeDialog().isShowing());
        assertNull(AppState.device);
        assertEquals("Device not connected", text(R.id.txtConnectedName));

        // Reopens the picker for a second attempt on the same TV.
        activity.showDeviceSelector();
        showFound();
        sheetList().getChildAt(0).performClick();
        // The TV logs "pair 1234", so the spaces around the typed code are dropped before it is
        // sent.
        enterPin(" 1234 ");
        tv.waitFor("pair 1234 -> ok"::equals, 5000);
        Waits.until(() -> AppState.device != null && AppState.device.isConnected());
    }

    @Test
    public void aTvThatAsksToAcceptOnItsScreenConnectsOnceAcceptedAndNotWhenRefused() throws Exception {
        // With this mode the TV shows its own accept prompt; refusing and accepting are each tried
        // once.
        tv = startTv("LG Bedroom", StandInTv.ACCEPT_ON_SCREEN);
        open(null);
        showFound();
        sheetList().getChildAt(0).performClick();
        Dialog refused = acceptPrompt();
        // A refusal must close the app's prompt and leave no current device.
        tv.refuse();
        tv.waitFor("pair -> refused"::equals, 5000);
        Waits.until(() -> !refused.isShowing());
        assertNull(AppState.device);
        assertEquals("Device not connected", text(R.id.txtConnectedName));

        activity.showDeviceSelector();
        showFound();
        sheetList().getChildAt(0).performClick();
        Dialog accepted = acceptPrompt();
        // Accepting connects, and the prompt must be gone by the time the name appears.
        tv.accept();
        Waits.until(() -> "Living Room".equals(text(R.id.txtConnectedName)));
        assertFalse(accepted.isShowing());
        assertTrue(AppState.device.isConnected());
    }

    @Test
    public void aTvPickedOnAMediaScreenConnectsOnceAndIsAnnouncedBack() throws Exception {
        tv = startTv("LG Living Room", null);
        open(null);
        Waits.until(() -> MainActivity.Companion.getDiscoveredDevices().size() == 1);
        EventBus.getDefault().register(this);
        try {
            // Posts what a media screen posts, with pending true. The test's own subscriber also
            // receives this post, so two events means one reply came back.
            EventBus.getDefault().post(new DeviceEvent(MainActivity.Companion.getDiscoveredDevices().get(0), true));
            Waits.until(() -> events.size() == 2);
            // The pause and idle give any extra connect time to reach the TV before the count of
            // "connect -> ready" lines must be exactly one.
            Thread.sleep(300);
            idle();
            assertFalse(events.get(1).pending);
            assertEquals(1, tv.received().stream().filter("connect -> ready"::equals).count());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The ready notice MediaActivity waits for. */
    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        events.add(event);
    }

    @Test
    public void aConnectedTvIsSavedOnceListedRenamedDisconnectedReconnectedAndDeleted() throws Exception {
        connect();
        // Tapping the connected name opens the saved-TV list.
        activity.findViewById(R.id.txtConnectedName).performClick();
        RecyclerView saved = activity.findViewById(R.id.recyclerDevices);
        Waits.until(() -> saved.getAdapter() != null && saved.getChildCount() == 1);
        assertEquals("Living Room", row(saved, R.id.device_name));

        // Disconnect clears the current device, and Connect restores it. Afterwards the list still
        // holds one row and the database one TV, so reconnecting does not save a duplicate.
        menu(saved, "Disconnect");
        assertNull(AppState.device);
        tv.waitFor("disconnect"::equals, 5000);
        menu(saved, "Connect");
        Waits.until(() -> AppState.device != null);
        activity.findViewById(R.id.txtConnectedName).performClick();
        Waits.until(() -> saved.getAdapter() != null && saved.getChildCount() == 1);
        assertEquals(1, savedTvs().size());

        // "Kitchen" is a preset name. "Custom Name" opens a dialog that refuses an empty name with
        // an error.
        menu(saved, "Edit name");
        popupItem("Kitchen");
        assertEquals("Kitchen", row(saved, R.id.device_name));
        Waits.until(() -> "Kitchen".equals(savedTvs().get(0).getName()));

        menu(saved, "Edit name");
        popupItem("Custom Name");
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(R.id.btnOk).performClick();
        assertEquals("Enter Device Name.", ((EditText) custom.findViewById(R.id.edt_device_name)).getError());
        ((EditText) custom.findViewById(R.id.edt_device_name)).setText("Den");
        custom.findViewById(R.id.btnOk).performClick();
        Waits.until(() -> "Den".equals(savedTvs().get(0).getName()));

        // After the count is tapped and the row's more button is pressed, the empty layout shows
        // and no TV is left saved.
        activity.findViewById(R.id.txtDeviceCount).performClick();
        idle();
        saved.getChildAt(0).findViewById(R.id.txtMoreOpen).performClick();
        Waits.until(() -> activity.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        assertTrue(savedTvs().isEmpty());
    }

    @Test
    public void remoteTurnsTheTvOffAndOnAndTypesTextThenEnterOrDeletes() throws Exception {
        connect();
        // The disconnected image sends powerOff and the header then reads not connected; the
        // connected image sends powerOn.
        activity.findViewById(R.id.imgDisconnected).performClick();
        tv.waitFor("powerOff"::equals, 5000);
        Waits.until(() -> "Device not connected".equals(text(R.id.txtConnectedName)));
        activity.findViewById(R.id.imgConnected).performClick();
        tv.waitFor("powerOn"::equals, 5000);

        activity.findViewById(R.id.btnKeyboard).performClick();
        idle();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.edt_device_name)).setText("hello");
        // Non-empty text is sent and then followed by enter, while an empty field sends delete.
        keyboard.findViewById(R.id.btnSend).performClick();
        tv.waitFor("text hello"::equals, 5000);
        tv.waitFor("enter"::equals, 5000);
        ((EditText) keyboard.findViewById(R.id.edt_device_name)).setText("");
        keyboard.findViewById(R.id.btnSend).performClick();
        tv.waitFor("delete"::equals, 5000);
    }

    @Test
    public void textTypedAfterTheScreenIsRecreatedReachesTheTvStillConnected() throws Exception {
        connect();
        // Recreate builds a new activity instance, so activity is read again; the TV connection
        // must survive it.
        controller.recreate();
        activity = controller.get();
        idle();
        activity.findViewById(R.id.btnKeyboard).performClick();
        idle();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.edt_device_name)).setText("again");
        keyboard.findViewById(R.id.btnSend).performClick();
        tv.waitFor("text again"::equals, 5000);
    }

    @Test
    public void anEarlierTvThatDropsLeavesTheTvPickedSinceConnected() throws Exception {
        startTv("LG Bedroom", null);
        tv = startTv("LG Living Room", null);
        open(null);
        Waits.until(() -> MainActivity.Companion.getDiscoveredDevices().size() == 2);
        // Advancing eight seconds lets the picker's search animation end before a row is tapped,
        // as in showFound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        pick("LG Bedroom");
        Waits.until(() -> AppState.device != null);
        ConnectableDevice bedroom = AppState.device;
        activity.showDeviceSelector();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        pick("LG Living Room");
        tv.waitFor("connect -> ready"::equals, 5000);
        Waits.until(() -> AppState.device != bedroom);
        ConnectableDevice living = AppState.device;

        // Dropping the first TV must leave the later pick as the current device, still connected
        // and named in the header.
        bedroom.disconnect();
        idle();
        assertSame(living, AppState.device);
        assertTrue(living.isConnected());
        assertEquals("Living Room", text(R.id.txtConnectedName));
    }

    @Test
    public void eachKeypadDigitReachesTheTvAndAfterTwentyFreePressesTheAdStepComes() throws Exception {
        connect();
        // Opening the keypad twice must still leave one DeviceSheetHolder fragment.
        openKeypad();
        View keypad = openKeypad();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainActivity.DeviceSheetHolder).count());
        int[] digits = {R.id.btnDPad0, R.id.btnDPad1, R.id.btnDPad2, R.id.btnDPad3, R.id.btnDPad4,
                R.id.btnDPad5, R.id.btnDPad6, R.id.btnDPad7, R.id.btnDPad8, R.id.btnDPad9};
        for (int i = 0; i < digits.length; i++) {
            keypad.findViewById(digits[i]).performClick();
            tv.waitFor(("keyCode NUM_" + i)::equals, 5000);
        }
        // Ten digits plus ten more presses of 5 bring the free count to 20.
        for (int i = 0; i < 10; i++) {
            keypad.findViewById(R.id.btnDPad5).performClick();
        }
        assertEquals(20, AppState.keyClickCount);

        // No rewarded ad fills, so the code's own fallback runs: the count starts over and the
        // key is sent after the interstitial step.
        keypad.findViewById(R.id.btnDPad7).performClick();
        idle();
        assertEquals(0, AppState.keyClickCount);
        // Two NUM_7 lines: one from the digit loop and one sent after the ad step.
        Waits.until(() -> tv.received().stream().filter("keyCode NUM_7"::equals).count() == 2);
        assertTrue(AppLog.isFreeAccessExpired());
        assertEquals(View.GONE, activity.findViewById(R.id.txtFreeAccess).getVisibility());
    }

    @Test
    public void aRewardGrantedByTheAdStandInStartsTheFreeAccessCountdown() throws Exception {
        AppState.isTestMode = true;
        StandInAds.setFill(true);
        StandInAds.setReward(true);
        connect();
        Waits.until(() -> AppState.rewardedAd != null);
        View keypad = openKeypad();
        for (int i = 0; i < 21; i++) {
            keypad.findViewById(R.id.btnDPad3).performClick();
        }
        // Of the 21 presses only 20 reach the TV; the 21st waits on the ad dialog.
        Waits.until(() -> tv.received().stream().filter("keyCode NUM_3"::equals).count() == 20);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialogWatchNowBtn).performClick();
        idle();
        assertFalse(AppLog.isFreeAccessExpired());
        TextView countdown = activity.findViewById(R.id.txtFreeAccess);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Once the reward is granted, the countdown shows one or two minutes left and the held
        // 21st key is sent.
        assertTrue(countdown.getText().toString().matches("00:0[12]:\\d\\d"));
        Waits.until(() -> tv.received().stream().filter("keyCode NUM_3"::equals).count() == 21);
    }

    @Test
    public void disconnectingInTheImagePlayerLeavesTheHomeScreenRunningAndNotConnected() throws Exception {
        CastRig rig = new CastRig();
        try {
            File image = rig.file("Pictures/a.jpg", 200);
            // One image in a "Pictures" bucket gives the Images screen a single folder with a
            // single image for firstImage to tap.
            FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getPath(), "1", "Pictures", 1, "image/jpeg", 0, image.length());
            connect();
            ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
            idle();
            ((GridView) activity.findViewById(ViewIds.menuGrid)).getChildAt(0).performClick();
            ImagePlayerActivity player = CastRig.firstImage(shadowOf(activity).getNextStartedActivity());
            tv.waitFor(line -> line.startsWith("displayImage") && line.endsWith("\"a.jpg\""), 5000);

            // The player's cast button asks before disconnecting; confirming drops the TV but must
            // not finish the home screen.
            player.getHeader().castOnButton.performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
            idle();
            tv.waitFor("disconnect"::equals, 5000);
            Waits.until(() -> "Device not connected".equals(text(R.id.txtConnectedName)));
            assertNull(AppState.device);
            assertFalse(activity.isFinishing());
        } finally {
            rig.close();
        }
    }

    @Test
    public void castPageTilesOpenTheirMediaScreenAndTheMirrorTileTheCastSettings() {
        // The "cast" extra opens the pager on page 2 with the main header hidden.
        open("cast");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(ViewIds.mainHeaderText).getVisibility());
        GridView grid = activity.findViewById(ViewIds.menuGrid);
        String[] types = {"Images", "Videos", "Audios", "Documents"};
        // The tiles in order start MediaActivity for Images, Videos, Audios and Documents,
        // carrying that type in EXTRA_MEDIA_TYPE.
        for (int i = 0; i < types.length; i++) {
            grid.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MediaActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra(AppState.EXTRA_MEDIA_TYPE));
        }

        pager.setCurrentItem(1);
        idle();
        // The mirror tile on page 1 opens the system cast settings.
        activity.findViewById(ViewIds.mirrorLayout).performClick();
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeQuitting() {
        open(null);
        // Back only shows a confirm dialog; the activity finishes only after dialogYes.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        assertTrue(activity.isFinishing());
    }

    private StandInTv startTv(String name, String pin) throws Exception {
        StandInTv started = StandInTv.start(0, name, pin, 60_000);
        tvs.add(started);
        String list = System.getProperty(DiscoveryManager.TVS_PROPERTY);
        System.setProperty(DiscoveryManager.TVS_PROPERTY, (list == null ? "" : list + ",") + "127.0.0.1:" + started.getPort());
        return started;
    }

    /** MainActivity as PermissionActivity starts it, on a phone whose Wi-Fi is up. */
    private void open(String what) {
        // The search service is created here and its binder registered, so the activity's bind
        // succeeds at once.
        CastDeviceSearchServices search = Robolectric.buildService(CastDeviceSearchServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CastDeviceSearchServices.class), search.onBind(new Intent()));
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // A sticky broadcast reaches the activity's receiver as soon as it registers, so the
        // screen starts on Wi-Fi.
        app.sendStickyBroadcast(wifi);
        Intent intent = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "what" extra is added only when given.
        controller = Robolectric.buildActivity(MainActivity.class, what == null ? intent : intent.putExtra("what", what)).setup();
        activity = controller.get();
        idle();
    }

    /** Waits for discovery, then for the picker's search animation to end. */
    private void showFound() {
        Waits.until(() -> MainActivity.Companion.getDiscoveredDevices().size() == 1);
        // Discovery must first have found one TV; advancing the looper's clock eight seconds then
        // runs the animation's delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    private void connect() throws Exception {
        tv = startTv("LG Living Room", null);
        open(null);
        showFound();
        sheetList().getChildAt(0).performClick();
        Waits.until(() -> AppState.device != null && "Living Room".equals(text(R.id.txtConnectedName)));
    }

    private void enterPin(String pin) {
        // The dialog must be showing, not only created, before the code is typed.
        Waits.until(() -> MainActivity.Companion.getPairingCodeDialog() != null
                && MainActivity.Companion.getPairingCodeDialog().isShowing());
        Dialog dialog = MainActivity.Companion.getPairingCodeDialog();
        ((EditText) dialog.findViewById(R.id.edt_passcode)).setText(pin);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** The "Accept on your TV" prompt, once the TV shows its own. */
    private Dialog acceptPrompt() throws InterruptedException {
        // The TV logs a "connect -> \"Allow" line when it raises its own prompt, and the app's
        // prompt follows it.
        tv.waitFor(line -> line.startsWith("connect -> \"Allow"), 5000);
        Waits.until(() -> MainActivity.Companion.getPairDialog() != null && MainActivity.Companion.getPairDialog().isShowing());
        return MainActivity.Companion.getPairDialog();
    }

    private View openKeypad() {
        activity.findViewById(R.id.btnKeypad).performClick();
        idle();
        // The keypad fragment is found by the tag that Companion.getLogTag returns.
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.Companion.getLogTag()).requireView();
    }

    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
    }

    private RecyclerView sheetList() {
        return sheet().requireView().findViewById(R.id.recyclerView);
    }

    /** Taps the picker's row for the TV of that name. */
    private void pick(String name) {
        // Matches rows by displayed name and fails the test if none matches.
        RecyclerView list = sheetList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no TV " + name);
    }

    /** Picks an entry of a saved row's "more" menu. */
    private void menu(RecyclerView saved, String item) {
        // Always acts on the first saved row.
        saved.getChildAt(0).findViewById(R.id.txtMoreOpen).performClick();
        idle();
        popupItem(item);
    }

    private void popupItem(String item) {
        // Uses the most recent popup window and clicks the row whose text matches, then idles; a
        // missing item fails the test.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.recycler_popup);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (item.equals(((TextView) row.findViewById(R.id.text_popup_item)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private List<DeviceModel> savedTvs() {
        List<List<DeviceModel>> result = new ArrayList<>();
        // The DAO is read on its own thread; the list holder carries the result out of the lambda
        // once the thread is joined.
        inBackground(() -> result.add(DeviceManager.with(app).getAllDevices()));
        return result.get(0);
    }

    private static void inBackground(Runnable work) {
        // Starting and then joining makes the work finish before the caller continues, while
        // keeping it off the main thread.
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String row(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

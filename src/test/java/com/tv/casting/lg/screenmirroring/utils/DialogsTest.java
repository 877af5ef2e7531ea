/*
 * Exercises the dialogs built by DialogHelper and CustomDialogs inside an AppCompatActivity themed
 * with AppTheme. Each test shows a dialog, clicks a view found by id, and checks both that the
 * dialog is no longer showing and that the Recorder got the expected listener call. The Recorder
 * implements every listener interface and appends a short word per callback, so one list records
 * the whole sequence. shown() idles the main looper and requires the latest dialog to be showing,
 * and click() clicks through shown() and idles again so that the listener and dismissal have run
 * before the asserts.
 */
package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private DialogHelper helper;
    /**
     * One recorder per test, shared by every dialog that test shows, so rec.calls holds the calls
     * in click order.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, since AppCompat views need an
        // AppCompat theme when they are inflated.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        helper = new DialogHelper(activity);
    }

    @Test
    public void sortDialogChecksTheStoredSortAndReportsEachChoice() {
        // A stored sort type of 2 shows up as radio_date being checked.
        MyApplication.Companion.getInstance().getStorage().setVideoSortingType(2);
        helper.showSortDialog(activity, 1, rec);
        assertTrue(((RadioButton) shown().findViewById(R.id.radio_date)).isChecked());
        // Three sort choices and cancel: each click closes its dialog, but cancel adds no call, so
        // four clicks leave three entries.
        for (int id : new int[]{R.id.radio_name, R.id.radio_date, R.id.radio_date_desc, R.id.btnCancel}) {
            helper.showSortDialog(activity, 1, rec);
            assertFalse(click(id).isShowing());
        }
        assertEquals(Arrays.asList("name", "date", "dateDesc"), rec.calls);
    }

    @Test
    public void dialogHelperButtonsReachTheirListeners() {
        helper.showExitDialog(activity, rec);
        assertFalse(click(R.id.dialogYes).isShowing());
        helper.showExitDialog(activity, rec);
        assertFalse(click(R.id.dialogNo).isShowing());
        helper.showDisconnectedDialog(activity, rec);
        assertFalse(click(R.id.btnYes).isShowing());
        helper.showDisconnectedDialog(activity, rec);
        assertFalse(click(R.id.btnNo).isShowing());
        helper.showConnectionDialog(activity, "No TV here", rec);
        // The message passed in appears in txtMessage.
        assertEquals("No TV here", ((TextView) shown().findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(click(R.id.btnCancel).isShowing());
        helper.showConnectionDialog(activity, "No TV here", rec);
        assertFalse(click(R.id.btnSearchDevice).isShowing());
        helper.showWifiDisconnectedDialog(activity, rec);
        assertFalse(click(R.id.btnCancel).isShowing());
        helper.showWifiDisconnectedDialog(activity, rec);
        assertFalse(click(R.id.dialogTextGoToSettings).isShowing());
        helper.showRewardsDialog(activity, rec);
        assertFalse(click(R.id.dialogWatchNowBtn).isShowing());
        // Nine clicks give eight calls: the connection dialog's cancel gives "primary" and its
        // search button "secondary", while the Wi-Fi dialog's cancel records nothing.
        assertEquals(Arrays.asList("yes", "no", "yes", "no", "primary", "secondary", "settings", "watch"), rec.calls);
    }

    @Test
    public void sortAndRewardsDialogsWithoutAContextShowNothing() {
        helper.showExitDialog(activity, rec);
        Dialog shown = shown();
        // With a null context neither dialog is shown; the latest dialog is still the exit dialog,
        // and it is no longer showing after these calls.
        helper.showSortDialog(null, 1, rec);
        helper.showRewardsDialog(null, rec);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(shown.isShowing());
    }

    @Test
    public void stopCastYesConfirmsAndNoCancels() {
        // CustomDialogs: yes reports onConfirm and btnNo reports onCancel.
        CustomDialogs dialogs = new CustomDialogs(activity);
        dialogs.showStopCastDialog(activity, rec);
        click(R.id.dialogYes);
        dialogs.showStopCastDialog(activity, rec);
        click(R.id.btnNo);
        assertEquals(Arrays.asList("confirm", "cancel"), rec.calls);
    }

    @Test
    public void slideShowDialogStoresTheChosenInterval() {
        AppPrefs storage = MyApplication.Companion.getInstance().getStorage();
        // A stored duration of 8 preselects the "8s" entry; picking position 2 and submitting
        // stores 10.
        storage.setImageSlideShowDuration(8);
        new CustomDialogs(activity).showSlideShowSettingsDialog(activity);
        Spinner spinner = shown().findViewById(R.id.timer_spinner_array);
        assertEquals("8s", spinner.getSelectedItem());
        spinner.setSelection(2);
        assertFalse(click(R.id.btnSubmit).isShowing());
        assertEquals(10, storage.getImageSlideShowDuration());
    }

    /**
     * Runs anything pending on the main looper first, so a dialog shown through a post is already
     * open.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles after the click so that the listener and the dismissal have both run before the caller
     * checks isShowing.
     */
    private static Dialog click(int id) {
        Dialog dialog = shown();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Every callback adds its own word and nothing else, so the recorded list shows which listener
     * method each button reached.
     */
    private static class Recorder implements DialogHelper.SortListener, DialogHelper.ExitListener,
            DialogHelper.DisconnectListener, DialogHelper.BottomSheetListener,
            DialogHelper.WifiDisconnectListener, DialogHelper.RewardsListener, CustomDialogs.StopCastListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onSortByName(Dialog d) { calls.add("name"); }
        @Override public void onSortByDate(Dialog d) { calls.add("date"); }
        @Override public void onSortByDateDesc(Dialog d) { calls.add("dateDesc"); }
        @Override public void onYes(Dialog d) { calls.add("yes"); }
        @Override public void onNo(Dialog d) { calls.add("no"); }
        @Override public void onPrimary(Dialog d) { calls.add("primary"); }
        @Override public void onSecondary(Dialog d) { calls.add("secondary"); }
        @Override public void onGoToSettings(Dialog d) { calls.add("settings"); }
        @Override public void onWatchNow(Dialog d) { calls.add("watch"); }
        @Override public void onConfirm(Dialog d) { calls.add("confirm"); }
        @Override public void onCancel(Dialog d) { calls.add("cancel"); }
    }
}

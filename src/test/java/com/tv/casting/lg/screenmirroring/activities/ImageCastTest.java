package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.FakeMediaStore;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.service.NetworkService;
import com.tv.casting.lg.screenmirroring.utils.AppPrefs;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An image tapped in Images is shown on the TV, which fetches it from the app's web server. */
@RunWith(RobolectricTestRunner.class)
public class ImageCastTest {
    private CastRig rig;
    private ImagePlayerActivity player;

    @Before
    public void setUp() throws Exception {
        rig = new CastRig("StandIn");
        // The dates count down 3, 2, 1, so a is the newest image, and the tests expect the order
        // a, b, c.
        int date = 3;
        for (String name : new String[]{"a", "b", "c"}) {
            // Each file's size is 100 plus its name's first character, so a.jpg has 100 + 97 = 197
            // bytes, which the first test finds in the TV's fetch log.
            File file = rig.file("Pictures/" + name + ".jpg", 100 + name.charAt(0));
            FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getPath(), "1", "Pictures", date--, "image/jpeg", 0, file.length());
        }
        player = CastRig.firstImage(MediaActivity.createIntent(rig.app, "Images", "Images"));
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void theTvShowsTheImageAndEachImageMovedTo() {
        assertEquals(List.of("a.jpg"), shown(1));
        // The TV fetched the image from the app's server, and the server answered with the file's
        // type and its 197 bytes.
        assertTrue(rig.tvGot("a.jpg").endsWith("-> 200 image/jpeg 197 bytes \"a.jpg\""));

        click(R.id.btn_next);
        shown(2);
        click(R.id.btn_prev);
        shown(3);
        // Waits.laidOut makes sure the thumbnail strip has child views before child 2, the third
        // thumbnail (c), is tapped.
        Waits.laidOut(player.findViewById(R.id.image_recyclerview)).getChildAt(2).performClick();
        idle();
        assertEquals(List.of("a.jpg", "b.jpg", "a.jpg", "c.jpg"), shown(4));
        click(R.id.btn_next);
        // Next on the last image sends nothing new to the TV and only shows a toast.
        assertEquals(player.getString(R.string.str_no_next_image), ShadowToast.getTextOfLatestToast());

        ((ViewPager) player.findViewById(R.id.view_pager)).setCurrentItem(0);
        idle();
        // Paging the view pager back to item 0 casts a again, as the fifth display.
        assertEquals(List.of("a.jpg", "b.jpg", "a.jpg", "c.jpg", "a.jpg"), shown(5));
        click(R.id.btn_prev);
        // Prev on the first image also sends nothing and shows a toast.
        assertEquals(player.getString(R.string.str_no_prev_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlideshowPlaysAtTheChosenIntervalAndStopsAtTheEnd() {
        shown(1);
        player.getHeader().btnInfo.performClick();
        idle();
        Spinner interval = ShadowDialog.getLatestDialog().findViewById(R.id.timer_spinner_array);
        // The slideshow interval is chosen in the info dialog, and the choice only applies once
        // btnSubmit is pressed.
        interval.setSelection(1);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        click(R.id.btn_play);

        // Stepping 7,900 ms and then 100 ms shows that b arrives at exactly 8,000 ms, which is the
        // interval that spinner item 1 gives.
        idleFor(7_900);
        assertEquals(List.of("a.jpg"), shown(1));
        idleFor(100);
        assertEquals(List.of("a.jpg", "b.jpg"), shown(2));
        idleFor(8_000);
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), shown(3));
        idleFor(8_000);
        // After a third interval past c the show ends and the play button is visible again.
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
        idleFor(30_000);
        // A further 30 seconds brings no more displays, so the count stays at 3.
        assertEquals(3, shown(3).size());
    }

    @Test
    public void stopClosesTheCast() {
        castStarted();
        player.getHeader().btnStop.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idle();
        rig.tvGot("close");
        assertTrue(player.isFinishing());
    }

    @Test
    public void theServicesAutoPlayCastsEachImageToTheLastThenEndsTheCastAndItsNotification() throws Exception {
        castStarted();
        // Sends a bare Message with what set to 9 to the service's Messenger.
        rig.service.getMessenger().send(Message.obtain(null, 9));
        AppPrefs storage = MyApplication.Companion.getInstance().getStorage();
        // The service may take the message only after a frame that waits for the clock; the
        // interval counts from then.
        while (!storage.isAutoplayOn()) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
        }
        // The stored duration is in seconds; for example, 5 becomes 5,000 ms of looper time per
        // image.
        long interval = storage.getImageSlideShowDuration() * 1000L;
        idleFor(interval);
        shown(2);
        idleFor(interval);
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), shown(3));
        // One interval past the last image ends the cast: the TV gets close and the service leaves
        // the foreground.
        idleFor(interval);
        rig.tvGot("close");
        assertTrue(shadowOf(rig.service).isForegroundStopped());
    }

    @Test
    public void theHeaderDisconnectsAndConnects() {
        shown(1);
        player.getHeader().castOnButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        idle();
        rig.tvGot("disconnect");
        // Disconnecting clears AppState.device, and the header switches to its cast-off button.
        assertEquals(null, AppState.device);
        assertEquals(View.VISIBLE, player.getHeader().castOffButton.getVisibility());

        player.getHeader().castOffButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearchDevice).performClick();
        idle();
        // Searching from the cast-off dialog adds the device bottom sheet to the current
        // MediaActivity.
        assertTrue(MediaActivity.getInstance().bottomSheet.isAdded());
    }

    @Test
    public void aLostNetworkStopsTheCastAndThePlayerOffersToGoBackToTheList() {
        castStarted();
        rig.setWifi(false);
        // NetworkService is started once by hand so that it sees the Wi-Fi that was just turned
        // off.
        Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);
        idle();
        rig.tvGot("close");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        // Confirming the dialog starts MediaActivity again for the Images type the player came
        // from.
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Images", back.getStringExtra(AppState.EXTRA_MEDIA_TYPE));
    }

    /**
     * Clicks a view in the player and runs what the click posted.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    /** Waits until the TV has shown the first image and the app has its answer (the launch session). */
    private void castStarted() {
        shown(1);
        // A non-null launchSession is what tells the test that the service holds the TV's answer.
        Waits.until(() -> rig.service.launchSession != null);
    }

    /** The names of the images the TV has shown, once it has shown n. */
    private List<String> shown(int n) {
        List<String> names = new ArrayList<>();
        Waits.until(() -> {
            // Waits.until may call this lambda many times, so names is rebuilt from the whole log
            // on each try.
            names.clear();
            for (String line : rig.tv.received()) {
                if (line.startsWith("displayImage")) {
                    // The line ends in a closing quote, so searching back from length - 2 finds
                    // the opening quote; for example, displayImage … "a.jpg" yields a.jpg.
                    names.add(line.substring(line.lastIndexOf('"', line.length() - 2) + 1, line.length() - 1));
                }
            }
            // At least n, so the returned list may hold more names than n if more displays have
            // already arrived.
            return names.size() >= n;
        });
        return names;
    }


    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs only the tasks that are due now, without moving the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives casting end to end under Robolectric: each test builds a CastRig, seeds media rows in
 * FakeMediaStore, picks one from MediaActivity's list, starts RemotePlayerActivity from the intent
 * that list launched, then presses player or notification controls and checks the command lines
 * the rig's TV records. Main-looper work is flushed with idle() after each click, and Waits.until
 * polls for state that only arrives later. The rig lives in a field for the test's length and is
 * closed in tearDown.
 */
package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.FakeMediaStore;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.io.File;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A video or an audio file is played on the TV from RemotePlayerActivity, through ConnectionService. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCastTest {
    /**
     * Assigned as the first step of each test; tearDown closes it.
     */
    private CastRig rig;
    private RemotePlayerActivity player;

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void aVideoPlaysOnTheTvAndThePlayerControlsIt() throws Exception {
        // With "Roku" the TV offers fast forward and rewind, which the next test shows are hidden
        // with "StandIn".
        rig = new CastRig("Roku");
        openVideo();
        // The TV's reply to playMedia carries status 200, the MIME type and the exact size
        // openVideo wrote: 2048 bytes for trip.mp4.
        assertTrue(rig.tvGot("playMedia", "trip.mp4").contains("-> 200 video/mp4 2048 bytes"));
        Waits.until(() -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        // The 60_000 ms duration seeded for trip.mp4 is shown as minutes and seconds, 01:00.
        Waits.until(() -> text(R.id.txt_duration).equals("01:00"));

        click(R.id.btn_pause);
        rig.tvGot("pause");
        click(R.id.btn_play);
        Waits.until(() -> rig.tv.received().contains("play"));
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // Setting the bar alone sends nothing; the seek goes out from onStopTrackingTouch, called
        // here directly as a finished drag would.
        seekBar.setProgress(30_000);
        player.seekListener.onStopTrackingTouch(seekBar);
        idle();
        rig.tvGot("seek 30000");
        // 30_000 ms reads 00:30; matching only the prefix 00:3 tolerates the position moving on a
        // few seconds before it is read.
        Waits.until(() -> text(R.id.txt_position).startsWith("00:3"));
        click(R.id.btn_forward);
        rig.tvGot("fastForward");
        click(R.id.btn_rewind);
        rig.tvGot("rewind");

        click(R.id.btn_next);
        rig.tvGot("playMedia", "party.mp4");
        // party.mp4 is the last entry after trip.mp4, so a second Next only raises the
        // no-next-video toast.
        click(R.id.btn_next);
        assertEquals(player.getString(R.string.str_no_next_video), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(R.id.btn_prev);
        // Previous goes back to trip.mp4, so the TV has now seen two playMedia lines naming it.
        Waits.until(() -> rig.tv.received().stream().filter(l -> l.startsWith("playMedia") && l.contains("trip.mp4")).count() == 2);

        // Stop asks for confirmation in a dialog; only its Yes leads to close reaching the TV.
        player.getHeader().btnStop.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idle();
        rig.tvGot("close");
    }

    @Test
    public void fastForwardAndRewindShowOnlyWhereTheTvOffersThem() throws Exception {
        rig = new CastRig("StandIn");
        openVideo();
        // Both buttons are GONE, not merely disabled, when the TV lacks those controls.
        assertEquals(View.GONE, player.findViewById(R.id.btn_forward).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btn_rewind).getVisibility());
    }

    @Test
    public void anAudioFilePlaysOnTheTv() throws Exception {
        rig = new CastRig("StandIn");
        File song = rig.file("Music/song.mp3", 4096);
        // The row's size, 4096, matches the file written, and the TV's reply below must report the
        // same.
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getPath(), "5", "Music", 1, "audio/mpeg", 180_000, 4096);
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.createIntent(rig.app, "Audios", "Audios")).setup().get();
        RecyclerView list = media.findViewById(R.id.recyclerView);
        // The audio listing is awaited at screen state 3, not the 7 the video listing uses; a
        // single click on its first row then starts the player.
        Waits.until(() -> AppState.screenState == 3);
        Waits.laidOut(list).getChildAt(0).performClick();
        idle();
        // The player is built from the intent MediaActivity started, so it gets exactly the extras
        // the list passed.
        player = Robolectric.buildActivity(RemotePlayerActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        assertTrue(rig.tvGot("playMedia", "song.mp3").contains("-> 200 audio/mpeg 4096 bytes"));
        // The play-state subscription reports playing.
        Waits.until(() -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNotificationShowsTheCastAndItsButtonsReachTheTv() throws Exception {
        rig = new CastRig("StandIn");
        openVideo();
        // The foreground notification appears only after playback starts, so it is polled for.
        Waits.until(() -> shadowOf(rig.service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(rig.service).getLastForegroundNotification();
        // Applying the RemoteViews to a real parent is how the notification's texts become
        // readable views.
        View shown = notification.contentView.apply(rig.app, new FrameLayout(rig.app));
        assertEquals("trip.mp4", ((TextView) shown.findViewById(R.id.notification_main_text)).getText().toString());
        assertEquals("Casting to LG TV", ((TextView) shown.findViewById(R.id.notification_sub_text)).getText().toString());

        // These are the broadcast actions the notification uses; pause, play and delete must reach
        // the TV as pause, play and close.
        rig.app.sendBroadcast(new Intent("com.example.me.castnewproject1.pause"));
        idle();
        rig.tvGot("pause");
        rig.app.sendBroadcast(new Intent("com.example.me.castnewproject1.play"));
        idle();
        Waits.until(() -> rig.tv.received().contains("play"));
        rig.app.sendBroadcast(new Intent("com.example.me.castnewproject1.delete"));
        idle();
        rig.tvGot("close");
    }

    @Test
    public void aCommandTheTvRefusesIsToldInThePlayer() throws Exception {
        rig = new CastRig("StandIn");
        openVideo();
        Waits.until(() -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        // The TV's own remote closes its player; then the phone's pause has nothing to pause.
        new URL("http://127.0.0.1:" + rig.tv.getPort() + "/close").openStream().close();
        // With no player running on the TV, pause fails and the refusal text, nothing is playing,
        // surfaces as a toast.
        click(R.id.btn_pause);
        Waits.until(() -> "nothing is playing".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Called with a null view, so the play handler must not depend on the clicked view.
        player.playClickListener.onClick(null);
        idle();
        Waits.until(() -> "nothing is playing".equals(ShadowToast.getTextOfLatestToast()));
        // A refused command leaves the player open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void nextAndPreviousWithNoCurrentMediaOnlySayThereIsNone() throws Exception {
        // No TV name and no seeded media.
        rig = new CastRig();
        // Reopened with its position after the app's process had gone: the shared list is empty.
        player = Robolectric.buildActivity(RemotePlayerActivity.class, new Intent(rig.app, RemotePlayerActivity.class).putExtra("position", 0)).setup().get();
        // Position 0 points into an empty list, so both buttons only show the audio toasts.
        click(R.id.btn_prev);
        assertEquals(player.getString(R.string.str_no_prev_audio), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_next);
        assertEquals(player.getString(R.string.str_no_next_audio), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Seeds two videos, opens the video listing, clicks its first row, waits for screen state 1,
     * then long-clicks the first row shown; the player that starts casts trip.mp4.
     */
    private void openVideo() throws Exception {
        File trip = rig.file("Movies/trip.mp4", 2048);
        File party = rig.file("Movies/party.mp4", 1024);
        // Both rows share folder id 7 and name Movies; trip.mp4 plays first and Next reaches
        // party.mp4.
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trip.getPath(), "7", "Movies", 2, "video/mp4", 60_000, 2048);
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, party.getPath(), "7", "Movies", 1, "video/mp4", 60_000, 1024);
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.createIntent(rig.app, "Videos", "Videos")).setup().get();
        RecyclerView list = media.findViewById(R.id.recyclerView);
        Waits.until(() -> AppState.screenState == 7);
        Waits.laidOut(list).getChildAt(0).performClick();
        Waits.until(() -> AppState.screenState == 1);
        Waits.laidOut(list).getChildAt(0).performLongClick();
        idle();
        player = Robolectric.buildActivity(RemotePlayerActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
    }

    /**
     * Current text of a player TextView as a String, for comparisons.
     */
    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then drains the main looper so handlers posted by the click run before the test
     * checks anything.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }


    /**
     * Runs the tasks already due on the paused main looper; delayed ones stay queued.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

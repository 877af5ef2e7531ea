/*
 * Opens MediaActivity the way the home tiles do, one media type at a time, over a fake media
 * store. It checks the folder and file lists, search, sort, the grid toggle, the documents list,
 * leaving a screen while loads are pending, and the TV device sheet. Rows are read from the
 * laid-out children of the RecyclerView after idling the paused main looper. Database work runs on
 * one background thread. AsyncTask work can be parked in held through
 * ShadowPausedAsyncTask.overrideExecutor and released later by runHeld, so a test can pause,
 * restart or destroy a screen while its loads are still pending. tearDown clears the database and
 * resets the static AppState and MediaActivity lists that outlive each test.
 */
package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.FakeMediaStore;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.database.AppDatabase;
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import database.DeviceManager;
import models.DocumentRecord;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.StandInTv;

/** The media screens as the home tiles open them: MediaActivity with one list fragment. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Database calls run on this single thread and are each awaited with a 10-second limit, so
     * they happen one at a time and off the main thread.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * AsyncTask work that the override catches waits here in arrival order until runHeld runs it.
     */
    private final List<Runnable> held = new ArrayList<>();
    private ActivityController<MediaActivity> screen;
    private MediaActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        FakeMediaStore.install();
    }

    @After
    public void tearDown() throws Exception {
        // Drops any executor override a failed test left behind, so later AsyncTasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.submit(() -> AppDatabase.getInstance(app).clearAllTables()).get(10, TimeUnit.SECONDS);
        background.shutdown();
        // These fields are static, so values set by one test would otherwise carry into the next.
        AppState.device = null;
        AppState.deviceConnected = false;
        AppState.interstitialCount = 0;
        AppState.screenState = 0;
        AppState.mediaItems = new ArrayList<>();
        AppState.mediaList = new ArrayList<>();
        MediaActivity.devices = new ArrayList<>();
    }

    @Test
    public void imagesShowFoldersThenAFolderWhichSearchesSortsAndTurnsToAGrid() {
        // cat and bird share the Pets bucket with dates 3 and 2, and beach is alone in Camera with
        // date 1; this gives the folder counts 2 and 1 and the file order cat then bird.
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/cat.jpg", "11", "Pets", 3, "image/jpeg", 0, 10);
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/bird.jpg", "11", "Pets", 2, "image/jpeg", 0, 10);
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/beach.jpg", "22", "Camera", 1, "image/jpeg", 0, 10);
        open(R.string.menu_images, "Images");

        assertEquals(List.of("Pets", "Camera"), rows(R.id.bucket_folder_name));
        assertEquals(List.of("2", "1"), rows(R.id.bucket_video_count));

        tap(0);
        // Tapping a folder loads its files asynchronously; the test waits for screenState 2, the
        // value the images folder view sets, before reading rows.
        Waits.until(() -> AppState.screenState == 2);
        assertEquals("Pets", activity.getHeader().titleText.getText().toString());
        assertEquals(List.of("cat.jpg", "bird.jpg"), rows(R.id.bucket_folder_name));

        // The match ignores case, since "BIR" finds bird.jpg.
        search("BIR");
        assertEquals(List.of("bird.jpg"), rows(R.id.bucket_folder_name));
        // pauseButton switches the list to a three-column grid.
        activity.getHeader().pauseButton.performClick();
        idle();
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The grid (no titles) keeps to the searched list.
        assertEquals(1, list.getAdapter().getItemCount());

        // playButton switches it back to a single column.
        activity.getHeader().playButton.performClick();
        idle();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // The sort orders the searched list on screen.
        search("jpg");
        // With both files matching "jpg", sorting by name puts bird before cat, the reverse of the
        // date order.
        sortByName();
        assertEquals(List.of("bird.jpg", "cat.jpg"), rows(R.id.bucket_folder_name));
    }

    @Test
    public void videosShowFoldersThenTheVideosOfOneFolder() {
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/trip.mp4", "7", "Movies", 2, "video/mp4", 65_000, 2048);
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/party.mp4", "7", "Movies", 1, "video/mp4", 5_000, 1024);
        open(R.string.menu_videos, "Videos");

        assertEquals(List.of("Movies"), rows(R.id.bucket_folder_name));
        tap(0);
        // The videos folder view sets screenState 1, not 2.
        Waits.until(() -> AppState.screenState == 1);
        assertEquals("Movies", activity.getHeader().titleText.getText().toString());
        assertEquals(List.of("trip.mp4", "party.mp4"), rows(R.id.bucket_folder_name));
        // A duration of 65,000 ms reads as 01:05, and 2,048 bytes reads as 2.0 KB (2048 / 1024).
        assertEquals("01:05 | 2.0 KB", rows(R.id.bucket_video_count).get(0));

        search("party");
        assertEquals(List.of("party.mp4"), rows(R.id.bucket_folder_name));
        // The player casts the row's position in this list.
        assertEquals("party.mp4", AppState.mediaList.get(0).getTitle());
    }

    @Test
    public void audiosListEveryFileThenTheFoldersOnBack() {
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/song.mp3", "5", "Music", 2, "audio/mpeg", 180_000, 4096);
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Ringtones/ring.mp3", "6", "Ringtones", 1, "audio/mpeg", 3_000, 512);
        open(R.string.menu_audios, "Audios");

        // Audios skip the folder level and list each file directly, newest first.
        assertEquals(List.of("song.mp3", "ring.mp3"), rows(R.id.bucket_folder_name));
        search("mp3");
        sortByName();
        assertEquals(List.of("ring.mp3", "song.mp3"), rows(R.id.bucket_folder_name));
    }

    @Test
    public void documentsShowTheStoredOnesOrTheEmptyState() throws Exception {
        open(R.string.menu_documents, "Documents");
        // The documents load may still be running, so the test steps the clock 100 ms at a time
        // until the empty state shows.
        Waits.until(() -> {
            idleFor(100);
            return activity.findViewById(R.id.linear_no_media).getVisibility() == View.VISIBLE;
        });
        assertEquals(app.getString(R.string.str_no_document_found),
                ((TextView) activity.findViewById(R.id.txt_not_media_found)).getText().toString());
        activity.finish();

        saveDocument("report.docx");
        open(R.string.menu_documents, "Documents");
        // With one stored record, the test waits until a row is laid out, not for an empty state.
        Waits.until(() -> list.getChildCount() > 0);
        assertEquals(List.of("report.docx"), rows(R.id.bucket_folder_name));

        // A second resume before the first one's load ends still lists each document once.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.pause().resume().pause().resume();
        // Each pause and resume pair queues a load in held, so two loads are pending together when
        // they are released in order.
        runHeld();
        assertEquals(List.of("report.docx"), rows(R.id.bucket_folder_name));
    }

    @Test
    public void leavingAMediaScreenWhileItLoadsIsQuiet() throws Exception {
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/a.jpg", "1", "A", 1, "image/jpeg", 0, 1);
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/a.mp4", "1", "A", 1, "video/mp4", 1000, 1);
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/a.mp3", "1", "A", 1, "audio/mpeg", 1000, 1);
        saveDocument("report.docx");
        // Reports an active, connected Wi-Fi network to the app.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Marks a device as connected in AppState, using a loopback address on port 1.
        AppState.device = new ConnectableDevice("127.0.0.1:1", new JSONObject());
        AppState.deviceConnected = true;
        // Each label names a media type, and a trailing "tap" means the test first taps the first
        // row.
        for (String leave : List.of("Images tap", "Videos tap", "Audios", "Documents", "Documents tap")) {
            String type = leave.split(" ")[0];
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            screen = Robolectric.buildActivity(MediaActivity.class, MediaActivity.createIntent(app, type, type)).setup();
            if (leave.endsWith("tap")) {
                // Leaves while a tapped folder's files or a tapped document's pages load.
                runHeld();
                ShadowPausedAsyncTask.overrideExecutor(held::add);
                Waits.laidOut(screen.get().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
            }
            // Destroys the screen while work is still held, asserts that there was some (the label
            // is the failure message), then runs it; the test passes only if that late work throws
            // nothing.
            screen.pause().stop().destroy();
            assertTrue(leave, !held.isEmpty());
            runHeld();
        }
    }

    @Test
    public void deviceSheetListsTheTvThatDiscoveryFinds() throws Exception {
        // Starts from a stopped DiscoveryManager, so the search the sheet starts is a new one.
        DiscoveryManager.getInstance().stop();
        StandInTv tv = StandInTv.start(0, "LG Living Room", null, 60_000);
        System.setProperty(DiscoveryManager.TVS_PROPERTY, "127.0.0.1:" + tv.getPort());
        try {
            // Hands CastRig.bindable the binder of a created CastDeviceSearchServices before the
            // screen opens.
            CastRig.bindable(CastDeviceSearchServices.class,
                    Robolectric.buildService(CastDeviceSearchServices.class).create().get().onBind(new Intent()));
            FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/a.jpg", "1", "A", 1, "image/jpeg", 0, 1);
            open(R.string.menu_images, "Images");

            activity.getHeader().castOffButton.performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSearchDevice).performClick();
            idle();
            // Discovery runs on its own, so the test waits until the application's device list
            // holds something.
            Waits.until(() -> !MyApplication.Companion.getInstance().getDevices().isEmpty());
            // The sheet that started the search lists what it found.
            RecyclerView found = Waits.laidOut(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.recyclerView));
            assertEquals(View.VISIBLE, found.getVisibility());
            assertEquals("LG Living Room", ((TextView) found.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

            activity.getHeader().castOffButton.performClick();
            idle();
            RecyclerView tvs = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.recyclerView);
            // A second press on the cast-off button opens a dialog that lists the one TV already
            // found.
            assertEquals(1, tvs.getAdapter().getItemCount());
            assertEquals("LG Living Room", ((TextView) tvs.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

            // Leaving the screen ends its search.
            screen.pause().stop().destroy();
            // Destroying the screen unbinds its one service connection and stops the search
            // service.
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
            assertEquals(CastDeviceSearchServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            // Clears the property and stops discovery, then waits until the cast SDK is idle, and
            // only then stops the TV it may still be talking to.
            System.clearProperty(DiscoveryManager.TVS_PROPERTY);
            DiscoveryManager.getInstance().stop();
            Waits.until(Waits::castSdkIdle);
            tv.stop();
        }
    }

    private void open(int title, String type) {
        // The title is the string the home tile shows, while type selects what the screen lists.
        screen = Robolectric.buildActivity(MediaActivity.class, MediaActivity.createIntent(app, app.getString(title), type)).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.recyclerView);
        // && binds tighter than ||, so this waits for rows unless the type is Documents, which may
        // legitimately be empty.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 || type.equals("Documents"));
        idle();
    }

    /** Runs the background work held since overrideExecutor off the main thread, each followed by what it posted. */
    private void runHeld() throws Exception {
        // Takes work from the front of held; running a task can queue more, since the override is
        // still set, so the loop checks again each time.
        while (!held.isEmpty()) {
            background.submit(held.remove(0)).get(10, TimeUnit.SECONDS);
            // Idling after each task runs what it posted back to the main thread before the next
            // task starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * Stores a document record on the background thread, with a path under the app's files
     * directory.
     */
    private void saveDocument(String name) throws Exception {
        DocumentRecord record = new DocumentRecord();
        record.setName(name);
        record.setPath(app.getFilesDir() + "/" + name);
        record.setType(4);
        record.setTime(1);
        background.submit(() -> DeviceManager.with(app).insertDocument(record)).get(10, TimeUnit.SECONDS);
    }

    private void tap(int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // needs the list to be idle first.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private void search(String text) {
        activity.getHeader().searchInput.setText(text);
        idle();
    }

    private void sortByName() {
        activity.getHeader().sortButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_name).performClick();
        idle();
    }

    /**
     * Reads only the laid-out children, so it gives the rows on screen, which can be fewer than
     * the adapter's items.
     */
    private List<String> rows(int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void idle() {
        // Lays out the list before idling, so rows and taps see current children.
        Waits.laidOut(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused main looper's clock forward by ms, running what falls due.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

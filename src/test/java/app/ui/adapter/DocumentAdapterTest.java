/*
 * Checks DocumentAdapter's delete control against real storage: each document is a 2 KB file in
 * the activity's files dir, plus a record inserted through DeviceManager, listed as a MediaItem. A
 * tap on the control opens a confirm dialog. No leaves everything in place, while Yes must remove
 * the file, the record and the row, and report the new list size. Database calls run on one
 * background thread with a 10-second limit, Waits.until polls for the size reports, and tearDown
 * closes and clears the AppDatabase singleton through reflection.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.database.AppDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import database.DeviceManager;
import model.MediaItem;
import models.DocumentRecord;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The imported-documents list: the delete control's confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class DocumentAdapterTest {
    /**
     * A single thread, so the test's database calls run one at a time in the order they are
     * submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() throws Exception {
        // The database singleton outlives the test, while its file lives in this test's data dir.
        inBackground(() -> {
            // The singleton field is read and cleared reflectively, since AppDatabase offers
            // nothing here to reset it.
            Field instance = AppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            ((AppDatabase) instance.get(null)).close();
            // Nulling the field drops the closed instance from the static slot.
            instance.set(null, null);
            return null;
        });
        background.shutdown();
    }

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity
     * and manager.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DeviceManager manager = DeviceManager.with(activity);
    private final List<MediaItem> documents = new ArrayList<>();
    /**
     * Gets each size reported by the adapter in order; the tests wait on it to know that a delete
     * has finished.
     */
    private final List<Integer> sizes = new ArrayList<>();
    private RecyclerView list;

    @Test
    public void deleteAsksFirstThenRemovesTheRecordTheFileAndTheRow() throws Exception {
        show("report.pdf", "notes.txt");
        // The type label comes from the file name: report.pdf shows PDF.
        assertEquals("PDF", text(list, 0, R.id.img_for_type_of_doc));
        // 2048 bytes is shown as 2048 / 1024 = 2.0 KB.
        assertEquals("2.0 KB", text(list, 0, R.id.bucket_video_count));

        // Declining closes the dialog and leaves both list entries in place.
        confirm(list, R.id.btnNo);
        assertEquals(2, documents.size());

        confirm(list, R.id.btnYes);
        // The delete finishes off the main thread, so the test polls until the size listener
        // fires.
        Waits.until(() -> !sizes.isEmpty());

        // A single report of size 1: two documents minus the deleted one.
        assertEquals(List.of(1), sizes);
        assertFalse(new File(activity.getFilesDir(), "report.pdf").exists());
        assertTrue(new File(activity.getFilesDir(), "notes.txt").exists());
        List<DocumentRecord> left = inBackground(manager::getAllDocuments);
        assertEquals(1, left.size());
        assertEquals("notes.txt", left.get(0).getName());
        // Drains the main looper so the list lays out again without the removed row.
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("notes.txt", text(list, 0, R.id.bucket_folder_name));
    }

    @Test
    public void twoQuickDeletesEachRemoveTheirOwnFileAndRow() throws Exception {
        show("report.pdf", "notes.txt");
        for (int row = 0; row < 2; row++) {
            // Both rows are tapped and confirmed with no wait in between, so row 1 is tapped while
            // it still shows notes.txt and the second delete may start before the first ends.
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.bucket_audio_duration).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        }
        Waits.until(() -> sizes.size() == 2);

        // Sizes 1 then 0 show that each delete is counted against the list left by the one before
        // it.
        assertEquals(List.of(1, 0), sizes);
        assertTrue(documents.isEmpty());
        assertFalse(new File(activity.getFilesDir(), "report.pdf").exists());
        assertFalse(new File(activity.getFilesDir(), "notes.txt").exists());
        assertTrue(inBackground(manager::getAllDocuments).isEmpty());
    }

    /** Stores each document (a 2 KB file and its record) and lists them. */
    private void show(String... names) throws Exception {
        for (String name : names) {
            File file = new File(activity.getFilesDir(), name);
            // 2048 bytes, so the adapter's size text should read 2.0 KB.
            Files.write(file.toPath(), new byte[2048]);
            DocumentRecord record = new DocumentRecord();
            record.setName(name);
            record.setPath(file.getPath());
            // Type 4 is the imported-document code from MediaItem's type list.
            record.setType(4);
            inBackground(() -> {
                manager.insertDocument(record);
                return null;
            });
            MediaItem item = new MediaItem();
            item.setTitle(name);
            item.setPath(file.getPath());
            // The size is stored as a byte count in text, matching the 2048-byte file.
            item.setSize("2048");
            documents.add(item);
        }
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        DocumentAdapter adapter = new DocumentAdapter(activity, documents, 4, 101);
        adapter.setOnSizeChangedListener(sizes::add);
        list.setAdapter(adapter);
        idle();
    }

    private static void confirm(RecyclerView list, int button) {
        // Always taps row 0, the first document still listed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bucket_audio_duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        // Either button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private <T> T inBackground(Callable<T> body) throws Exception {
        // get waits at most 10 seconds, so a stuck database call fails the test with a
        // TimeoutException instead of hanging.
        return background.submit(body).get(10, TimeUnit.SECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

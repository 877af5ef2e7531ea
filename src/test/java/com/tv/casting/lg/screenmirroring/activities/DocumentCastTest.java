package com.tv.casting.lg.screenmirroring.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.Waits;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A document picked in Documents is imported, stored and cast page by page; it can be cast again and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DocumentCastTest {
    private static File picked;
    private CastRig rig;
    private MediaActivity media;
    private RecyclerView list;

    /** The picker's answer: one document behind a content URI. */
    public static class PickedDocuments extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the two OpenableColumns fields are offered: the name and the length of the
            // picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{picked.getName(), picked.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new CastRig("StandIn");
        picked = new File(rig.app.getCacheDir(), "report.docx");
        // Page images differ in size, 100 bytes for image1 and 200 for image2, so the TV's "100
        // bytes" and "200 bytes" tie each cast page to its zip entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(picked))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes());
            for (int page = 1; page <= 2; page++) {
                zip.putNextEntry(new ZipEntry("word/media/image" + page + ".png"));
                zip.write(new byte[100 * page]);
            }
        }
        Robolectric.setupContentProvider(PickedDocuments.class, "picked");
        media = Robolectric.buildActivity(MediaActivity.class, MediaActivity.createIntent(rig.app, "Documents", "Documents")).setup().get();
        list = media.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void aPickedDocumentIsImportedStoredAndItsPagesCast() {
        media.findViewById(R.id.pick_file_layout).performClick();
        idle();
        Intent pick = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(media).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/report.docx")));

        // The import finishes off the main thread, so the test polls until the player's intent has
        // been started.
        Waits.until(() -> shadowOf(media).peekNextStartedActivity() != null);
        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        // The TV logs the server's answer with each displayImage: page 1 came back 200 as
        // image/png, 100 bytes, titled "report.docx".
        assertTrue(rig.tvGot("displayImage", "page_0001.png").contains("-> 200 image/png 100 bytes \"report.docx\""));
        player.findViewById(R.id.btn_next).performClick();
        idle();
        assertTrue(rig.tvGot("displayImage", "page_0002.png").contains("-> 200 image/png 200 bytes"));
        player.finish();

        // Once the player closes, the list shows one stored document, and its copy sits under the
        // external files dir in a folder named after the app.
        Waits.until(() -> list.getChildCount() == 1);
        assertTrue(new File(rig.app.getExternalFilesDir(null), rig.app.getString(R.string.app_name) + "/report.docx").exists());
        Waits.laidOut(list).getChildAt(0).performClick();
        Waits.until(() -> shadowOf(media).peekNextStartedActivity() != null);
        Robolectric.buildActivity(ImagePlayerActivity.class, shadowOf(media).getNextStartedActivity()).setup();
        // Two lines for page 1 means the stored copy was cast a second time, after the first
        // import.
        Waits.until(() -> rig.tv.received().stream().filter(l -> l.contains("page_0001.png")).count() == 2);

        // The row's bucket_audio_duration view opens the delete prompt, and btnYes confirms it.
        Waits.laidOut(list).getChildAt(0).findViewById(R.id.bucket_audio_duration).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Waits.until(() -> media.findViewById(R.id.linear_no_media).getVisibility() == View.VISIBLE);
        File stored = new File(rig.app.getExternalFilesDir(null), rig.app.getString(R.string.app_name) + "/report.docx");
        // Deleting removes only the stored copy; the picked source file in the cache stays.
        assertTrue(picked.exists() && !stored.exists());
    }


    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

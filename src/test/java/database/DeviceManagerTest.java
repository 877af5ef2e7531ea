/*
 * Checks DeviceManager's storage of TVs and documents through AppDatabase, with every call run
 * through inBackground on one background thread. For TVs the tests cover insert, lookup by IP,
 * replacing a row found by getDevice, renaming through updateDevice, and deleting. For documents
 * they cover insert, findDocument, updating the time, listing in insert order and deleting through
 * a MediaItem's path. tearDown closes the AppDatabase singleton and clears its static field by
 * reflection, so that the next test opens a fresh database.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tv.casting.lg.screenmirroring.database.AppDatabase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import model.DeviceModel;
import model.MediaItem;
import models.DocumentRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeviceManager as the app's tasks call it: every call from a background thread, as in
 * AsyncTask.doInBackground.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * A single thread runs every body in order, off the test's own thread.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private DeviceManager manager;

    /**
     * Unlike Runnable, a body may throw checked exceptions, which inBackground passes on.
     */
    interface Body {
        void run() throws Exception;
    }

    @Before
    public void setUp() {
        manager = DeviceManager.with(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Throwable {
        // The database singleton outlives the test, while its file lives in this test's data dir.
        inBackground(() -> {
            Field instance = AppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            ((AppDatabase) instance.get(null)).close();
            // Clearing the field makes the next test open a database in its own data dir instead
            // of reusing this closed one.
            instance.set(null, null);
        });
        // Stopped after the close above has finished, since inBackground waits for it.
        background.shutdown();
    }

    @Test
    public void savedTvIsFoundByIp() throws Throwable {
        inBackground(() -> {
            // The uid returned by insert is the one later read back.
            long uid = manager.insertDevice(tv("Living room", "192.168.1.20", "OLED55"));

            DeviceModel found = manager.getDeviceByIp("192.168.1.20");

            assertEquals(uid, found.getUid());
            assertEquals("Living room", found.getName());
            assertEquals("OLED55", found.getModelName());
            // An IP with no saved TV gives null.
            assertNull(manager.getDeviceByIp("192.168.1.21"));
        });
    }

    @Test
    public void savingTheSameTvAgainReplacesItsRow() throws Throwable {
        inBackground(() -> {
            long uid = manager.insertDevice(tv("Living room", "192.168.1.20", "OLED55"));
            DeviceModel again = tv("Kitchen", "192.168.1.20", "OLED65");

            // DeviceRegisterTask: a TV already on record is replaced, not inserted again.
            if (manager.getDevice(again) != null) {
                manager.replaceDevice(again);
            } else {
                manager.insertDevice(again);
            }

            List<DeviceModel> saved = manager.getAllDevices();
            // getDevice found the saved row even though the name and model differ, so the replace
            // kept one row and its uid while taking the new name and model.
            assertEquals(1, saved.size());
            assertEquals(uid, saved.get(0).getUid());
            assertEquals("Kitchen", saved.get(0).getName());
            assertEquals("OLED65", saved.get(0).getModelName());
        });
    }

    @Test
    public void renameWritesTheNewNameToTheSavedRow() throws Throwable {
        inBackground(() -> {
            manager.insertDevice(tv("Living room", "192.168.1.20", "OLED55"));
            DeviceModel shown = manager.getAllDevices().get(0);

            // DeviceNameUpdateTask: look up the stored row, set its name, update it.
            DeviceModel saved = manager.getDevice(shown);
            saved.setName("Bedroom");
            manager.updateDevice(saved);
            // Updating with the lookup of a TV that was never saved leaves the saved row as it
            // was, as the checks below show.
            manager.updateDevice(manager.getDevice(tv("Hall", "192.168.1.99", "X")));

            List<DeviceModel> all = manager.getAllDevices();
            assertEquals(1, all.size());
            assertEquals("Bedroom", all.get(0).getName());
        });
    }

    @Test
    public void deletedTvIsGone() throws Throwable {
        inBackground(() -> {
            manager.insertDevice(tv("Living room", "192.168.1.20", "OLED55"));
            manager.insertDevice(tv("Kitchen", "192.168.1.30", "OLED65"));

            // The record found by IP carries what deleteDevice needs to remove that row, leaving
            // the other one.
            manager.deleteDevice(manager.getDeviceByIp("192.168.1.20"));

            List<DeviceModel> all = manager.getAllDevices();
            assertEquals(1, all.size());
            assertEquals("192.168.1.30", all.get(0).getIp());
        });
    }

    @Test
    public void insertedDocumentIsFoundByPath() throws Throwable {
        inBackground(() -> {
            manager.insertDocument(document("report.pdf", "/sdcard/report.pdf", 1000L));

            // The lookup record has a different time (2000) yet finds the stored one, which keeps
            // its own time of 1000.
            DocumentRecord found = manager.findDocument(document("report.pdf", "/sdcard/report.pdf", 2000L));

            assertNotNull(found);
            assertEquals("report.pdf", found.getName());
            assertEquals(4, found.getType());
            assertEquals(1000L, found.getTime());
            assertNull(manager.findDocument(document("other.pdf", "/sdcard/other.pdf", 2000L)));
        });
    }

    @Test
    public void updatingADocumentSetsItsTime() throws Throwable {
        inBackground(() -> {
            manager.insertDocument(document("report.pdf", "/sdcard/report.pdf", 1000L));

            // DocumentFragment.saveAndLoadFile: a fresh record for a path already on record.
            manager.updateDocument(document("report.pdf", "/sdcard/report.pdf", 2000L));

            List<DocumentRecord> all = manager.getAllDocuments();
            assertEquals(1, all.size());
            assertEquals(2000L, all.get(0).getTime());
        });
    }

    @Test
    public void allDocumentsAreListed() throws Throwable {
        inBackground(() -> {
            manager.insertDocument(document("report.pdf", "/sdcard/report.pdf", 1000L));
            manager.insertDocument(document("notes.txt", "/sdcard/notes.txt", 1500L));

            List<DocumentRecord> all = manager.getAllDocuments();

            // Documents are listed in the order they were inserted.
            assertEquals(2, all.size());
            assertEquals("/sdcard/report.pdf", all.get(0).getPath());
            assertEquals("/sdcard/notes.txt", all.get(1).getPath());
        });
    }

    @Test
    public void deletingAMediaItemRemovesTheDocumentWithItsPath() throws Throwable {
        inBackground(() -> {
            manager.insertDocument(document("report.pdf", "/sdcard/report.pdf", 1000L));
            manager.insertDocument(document("notes.txt", "/sdcard/notes.txt", 1500L));
            MediaItem item = new MediaItem();
            item.setPath("/sdcard/report.pdf");

            // Deleting a MediaItem removes the document stored with the same path and leaves the
            // other.
            manager.delete(item);

            List<DocumentRecord> all = manager.getAllDocuments();
            assertEquals(1, all.size());
            assertEquals("/sdcard/notes.txt", all.get(0).getPath());
        });
    }

    /**
     * Waits at most 10 seconds for the body; an ExecutionException is unwrapped, so an assertion
     * failing on the background thread fails the test as itself.
     */
    private void inBackground(Body body) throws Throwable {
        try {
            background.submit(() -> {
                body.run();
                return null;
            }).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    private static DeviceModel tv(String name, String ip, String modelName) {
        DeviceModel device = new DeviceModel();
        device.setName(name);
        // Every TV made here shares the same friendly name and model number and differs only in
        // name, IP and model.
        device.setFriendlyName("[LG] webOS TV");
        device.setIp(ip);
        device.setModelName(modelName);
        device.setModelNumber("1.0");
        return device;
    }

    private static DocumentRecord document(String name, String path, long time) {
        DocumentRecord record = new DocumentRecord();
        record.setName(name);
        record.setPath(path);
        // Every document made here has type 4, which the lookup test reads back.
        record.setType(4);
        record.setTime(time);
        return record;
    }
}

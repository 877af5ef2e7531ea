/*
 * Stands in for MediaStore's provider under Robolectric. install empties the static tables and
 * registers this class under MediaStore.AUTHORITY. add appends one file row to the table for a
 * content URI. query turns that table into a MatrixCursor. Because the tables are static, rows
 * added by a test stay visible to every provider instance until the next install.
 */
package com.tv.casting.lg.screenmirroring;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media for tests: MediaStore's "media" authority backed by rows the test adds. A
 * query returns every column of the rows of that table, newest first, filtered by a
 * "column = ?" selection when one is given.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Keyed by the exact content URI, so a query finds rows only under the same URI that add was
     * given. Each list stays sorted by DATE_ADDED, newest first.
     */
    private static final Map<Uri, List<Map<String, Object>>> TABLES = new HashMap<>();

    public static void install() {
        // Clearing first keeps a previous test's rows out of this one.
        TABLES.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds one file of the table at uri; dateAdded orders the rows. */
    public static void add(Uri uri, String path, String bucketId, String bucket, long dateAdded, String mime,
                           long durationMs, long size) {
        Map<String, Object> row = new HashMap<>();
        // The id is the table's size before the add plus one, so the third file added to a table
        // gets 3. getOrDefault does not store the empty list.
        row.put(MediaStore.MediaColumns._ID, (long) TABLES.getOrDefault(uri, new ArrayList<>()).size() + 1);
        row.put(MediaStore.MediaColumns.DATA, path);
        // The name is whatever follows the last slash: "/a/b.jpg" gives "b.jpg". A path with no
        // slash is kept whole, since -1 + 1 is 0.
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        row.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, dateAdded);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        row.put(MediaStore.MediaColumns.SIZE, size);
        // Width, height and artist are the same for every row.
        row.put(MediaStore.MediaColumns.WIDTH, 640);
        row.put(MediaStore.MediaColumns.HEIGHT, 360);
        row.put(MediaStore.MediaColumns.ARTIST, "Artist");
        List<Map<String, Object>> rows = TABLES.computeIfAbsent(uri, u -> new ArrayList<>());
        rows.add(row);
        // The list is re-sorted after each add. List.sort is stable, so rows with equal dates keep
        // the order they were added in.
        rows.sort((a, b) -> Long.compare((long) b.get(MediaStore.MediaColumns.DATE_ADDED), (long) a.get(MediaStore.MediaColumns.DATE_ADDED)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection and sortOrder are ignored. The columns are the first row's keys, which every
        // row shares, in HashMap order. An empty or unknown table gives a cursor with only _ID and
        // no rows.
        List<Map<String, Object>> rows = TABLES.getOrDefault(uri, new ArrayList<>());
        String[] columns = rows.isEmpty() ? new String[]{MediaStore.MediaColumns._ID} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        // Only the text before the first "=" is used as the column, so "bucket_id = ?" gives
        // "bucket_id". Each row's value, turned into a string, is compared with selectionArgs[0].
        String column = selection == null ? null : selection.split("=")[0].trim();
        for (Map<String, Object> row : rows) {
            if (column == null || String.valueOf(row.get(column)).equals(selectionArgs[0])) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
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
        // Writes are not supported and throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

/*
 * Works with files picked through content URIs. copyFileToInternalStorage reads the display name
 * from the content resolver, copies the stream into a named folder or the app's files directory,
 * and returns the new path. getFileName returns the raw display name, and deleteFileFromExternal
 * removes a file by path and logs whether that worked.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PathUtil {
    Context context;

    public PathUtil(Context context) {
        this.context = context;
    }

    public String copyFileToInternalStorage(Uri uri, String newDirName) {
        // Only the display name and size columns are requested, and the first row is used.
        Cursor returnCursor = context.getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        }, null, null, null);


        /*
         * Get the column indexes of the data in the Cursor,
         *     * move to the first row in the Cursor and get the data.
         * */

        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = (returnCursor.getString(nameIndex));
        if (name != null) {
            // Reducing the name to its last path segment keeps the copy inside the target folder.
            name = new File(name).getName();
        }
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();

        File output;
        // An empty folder name places the copy in the app's internal files directory.
        if (!newDirName.equals("")) {
            File dir = new File(newDirName);
            AppLog.log("PathUtil", "copyFileToInternalStorage: " + dir.getAbsolutePath());

            if (!dir.exists()) {
                // mkdir creates only the last folder level, so the parent of newDirName must
                // already exist.
                dir.mkdir();
            }
            output = new File(newDirName + "/" + name);
        } else {
            output = new File(context.getFilesDir() + "/" + name);
        }
        // Try-with-resources closes both streams even if reading or writing fails.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(output)) {
            int read = 0;
            // Data is copied in 1 KB chunks until read returns -1 at the end of the stream.
            int bufferSize = 1024;
            final byte[] buffers = new byte[bufferSize];

            /*
             * Read data from the input stream
             * then write it to the output stream
             * */
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
        } catch (Exception e) {
            // Copy errors are only logged, and the path below is returned anyway, so the file may
            // be partial or missing.
            AppLog.log("PathUtil", "copyFileToInternalStorage Exception :" + e.getMessage());
        }
        return output.getPath();
    }

    public void deleteFileFromExternal(String fileName) {

        try {
            File file = new File(fileName);
            // The result of delete is logged but not returned to the caller.
            AppLog.log("PathUtil", "deleteFileFromExternal: " + file.delete());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String getFileName(Uri uri) {
        Cursor returnCursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE},
                null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        // Unlike copyFileToInternalStorage, the name is returned as stored, without being reduced
        // to its last segment.
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

}

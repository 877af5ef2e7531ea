package tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Turns an imported document into page images. A document that is a zip container (docx, xlsx,
 * pptx, odt and the like) yields the pictures it holds, in entry order, as files named
 * page_0001.png, page_0002.jpg and so on, under
 * "<first external files dir>/<app name>/<fileName with every '.' replaced by '_'>", the folder
 * DocumentFragment scans later. Any other file, such as a PDF, yields no pages.
 * The work runs off the main thread; every callback runs on the main thread, each page first and
 * then onFinished, which is true only when at least one page was written.
 */
public class UnzipTask {
    private static final String TAG = "UnzipTask";
    /** Picture types Android can decode; other entries, such as emf/wmf drawings, are skipped. */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final Context context;
    private final String fileName;
    private final String filePath;

    public UnzipTask(Context context, String fileName, String filePath) {
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public void unzip(UnzipListener listener) {
        final File folder = new File(ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath()
                + File.separator + context.getResources().getString(R.string.app_name)
                + File.separator + fileName.replace(".", "_"));
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new BackgroundTask<Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                int pages = 0;
                // A file that is not a zip makes ZipFile throw, which ends with no pages.
                try (ZipFile zipFile = new ZipFile(filePath)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String extension = imageExtension(entry);
                        if (extension == null) {
                            continue;
                        }
                        folder.mkdirs();
                        // Pages are numbered, so pictures of the same name in different folders
                        // of the document do not overwrite each other.
                        final File page = new File(folder, String.format(Locale.US, "page_%04d.%s", pages + 1, extension));
                        try (InputStream in = zipFile.getInputStream(entry);
                             OutputStream out = new FileOutputStream(page)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                        pages++;
                        mainHandler.post(() -> listener.onFileExtracted(page));
                    }
                } catch (IOException e) {
                    AppLog.log(TAG, "unzip " + filePath + ": " + e);
                }
                return pages > 0;
            }

            @Override
            protected void onPostExecute(Boolean extracted) {
                // Posted after every page, so the listener has all pages when this runs.
                listener.onFinished(extracted);
            }
        }.execute();
    }

    /** The entry's picture extension in lower case, or null when it is not a picture. */
    private static String imageExtension(ZipEntry entry) {
        String name = entry.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (entry.isDirectory() || dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return extension;
            }
        }
        return null;
    }

    public interface UnzipListener {
        void onFileExtracted(File page);

        void onFinished(boolean extracted);
    }
}

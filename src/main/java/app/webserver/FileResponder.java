/*
 * Serves files and HTML directory pages from external storage for the embedded HTTP server.
 * serveFile streams one file with ETag and byte-range support, and browseDirectory lists a
 * directory or embeds a single media file. Both gate paths through isUnderStorageRoot, which
 * compares canonical paths so symlinks and ".." are resolved first. Directory links carry
 * "?browse" so the server routes them back to browseDirectory, while file links reach serveFile.
 */
package app.webserver;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.FileUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

class FileResponder {
    /**
     * The separator-terminated prefix stops a sibling such as /xy from matching a root of /x. An
     * IOException while resolving either path counts as outside.
     */
    private static boolean isUnderStorageRoot(File file) {
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static String imageTag(String uri) {
        return "<img src=\"" + ServerNetUtils.getBaseUrl(MyApplication.Companion.getAppContext()) + Uri.encode(uri, "/") + "\">\n<br>";
    }

    /**
     * The text is HTML-escaped while the href is percent-encoded keeping '/', so "/a b" becomes
     * "/a%20b".
     */
    private static String linkTag(String uri) {
        String escapedUri = TextUtils.htmlEncode(uri);
        return "<a href=\"" + ServerNetUtils.getBaseUrl(MyApplication.Companion.getAppContext()) + Uri.encode(uri, "/") + (FileUtils.isFile(uri) ? "" : "?browse") + "\" alt=\"\">" + escapedUri + "</a>\n<br>";
    }

    private static String videoTag(String uri) {
        return " <video width=\"320\" height=\"240\" controls>\n  <source src=\"" + ServerNetUtils.getBaseUrl(MyApplication.Companion.getAppContext()) + Uri.encode(uri, "/") + "\" type=\"video/mp4\">\n  Your browser does not support the video tag.\n</video> ";
    }

    /**
     * Returns 200 with the whole file, 304 when If-None-Match equals the ETag and no Range is
     * sent, 206 for a satisfiable Range, or 416 when the range starts at or past the end. Header
     * keys are read in lower case, as NanoHTTPD stores them.
     */
    static NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, File file) {
        long startFrom;
        NanoHTTPD.Response response;
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            String key = next.getKey();
            String value = next.getValue();
        }
        String mimeType = NanoHTTPD.getMimeTypeForFile(uri);
        if (!isUnderStorageRoot(file)) {
            return StaticFileServer.plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "Error 404: File not found");
        }
        try {
            // Hashing path, modification time and size means rewriting or resizing the file
            // normally changes the tag.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
            long endAt = -1;
            String range = headers.get("range");
            startFrom = 0;
            // "bytes=100-199" yields startFrom 100 and endAt 199. "bytes=-500" fails the dashIndex
            // > 0 test, leaving 0 and -1, which the partial branch serves as the whole file.
            if (range != null && range.startsWith("bytes=")) {
                range = range.substring(6);
                int dashIndex = range.indexOf('-');
                if (dashIndex > 0) {
                    // an unparsable start keeps 0, an unparsable end keeps -1
                    try {
                        startFrom = Long.parseLong(range.substring(0, dashIndex));
                        dashIndex++;
                        endAt = Long.parseLong(range.substring(dashIndex));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            long length = file.length();
            if (range == null || startFrom < 0) {
                if (etag.equals(headers.get("if-none-match"))) {
                    response = StaticFileServer.textResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, mimeType, "");
                } else {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    response = StaticFileServer.rangeResponse(NanoHTTPD.Response.Status.OK, mimeType, fileInputStream, length);
                    response.addHeader("Content-Length", "" + length);
                    response.addHeader("ETag", etag);
                }
            } else if (startFrom >= length) {
                // With a 1000-byte file, "bytes=1000-" lands here.
                response = StaticFileServer.textResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes 0-0/" + length);
                response.addHeader("ETag", etag);
            } else {
                // Length 1000 with "bytes=100-5000" clamps endAt to 999, sending 900 bytes as
                // "bytes 100-999/1000".
                if (endAt < 0 || endAt >= length) {
                    endAt = length - 1;
                }
                long newLength = (endAt - startFrom) + 1;
                long dataLength = 0;
                // An end before the start, as in "bytes=500-100", would give a negative length, so
                // zero bytes are sent.
                if (newLength >= 0) {
                    dataLength = newLength;
                }
                final long streamLength = dataLength;
                // available() reports the range size, skip moves to startFrom, and the fixed
                // length passed to rangeResponse bounds what is sent.
                FileInputStream rangeStream = new FileInputStream(file) {
                    @Override
                    public int available() {
                        return (int) streamLength;
                    }
                };
                rangeStream.skip(startFrom);
                response = StaticFileServer.rangeResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mimeType, rangeStream, dataLength);
                response.addHeader("Content-Length", "" + dataLength);
                response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + length);
                response.addHeader("ETag", etag);
            }
            if (response == null) {
                return StaticFileServer.plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "Error 404: File not found");
            }
            return response;
        } catch (IOException e) {
            // Opening or skipping the file failed, and this is reported as 403.
            return StaticFileServer.plainTextResponse(NanoHTTPD.Response.Status.FORBIDDEN, "Forbidden: Reading file failed");
        }
    }

    /**
     * A blank or "/" uri lists the storage root. Any other uri is an absolute path, listed only if
     * it is under the root. listFiles returns null for a regular file as well as for a rejected
     * path, so the page then embeds the path as video, image or audio according to FileUtils'
     * checks, defaulting to an image tag.
     */
    static String browseDirectory(String uri) {
        String path;
        File[] files;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if ("/".equals(uri) || uri.trim().isEmpty()) {
            path = "";
            files = externalStorageDirectory.listFiles();
        } else {
            path = uri.trim();
            File directory = new File(path);
            files = isUnderStorageRoot(directory) ? directory.listFiles() : null;
        }
        String html = "<!DOCTYPE html>\n<html lang=\"en-US\">\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n<title>Browsing " + ServerNetUtils.getLocalIp() + "</title>\n</head>\n<body>\n... up ...<br><br>\n";
        if (files != null) {
            for (File file : files) {
                html = html + linkTag(file.getAbsolutePath());
            }
        } else if (FileUtils.isVideoFile(path)) {
            html = html + videoTag(path);
        } else if (FileUtils.isImageFile(path)) {
            html = html + imageTag(path);
        } else if (FileUtils.isAudioFile(path)) {
            html = html + "<audio src=\"" + ServerNetUtils.getBaseUrl(MyApplication.Companion.getAppContext()) + Uri.encode(path, "/") + "\" controls></audio>\n<br>";
        } else {
            html = html + imageTag(path);
        }
        return html + "\n</body>\n</html>\n";
    }
}

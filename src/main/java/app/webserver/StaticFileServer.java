/*
 * Embedded NanoHTTPD server that maps each request URI straight to an absolute filesystem path.
 * Empty, root or "?browse" requests get an HTML listing from FileResponder, and everything else is
 * streamed by FileResponder.serveFile. The static helpers build fixed-length responses that
 * advertise Accept-Ranges for FileResponder to use.
 */
package app.webserver;

import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class StaticFileServer extends NanoHTTPD {
    static NanoHTTPD.Response rangeResponse(NanoHTTPD.Response.Status status, String mimeType, InputStream data, long totalBytes) {
        NanoHTTPD.Response response = newFixedLengthResponse(status, mimeType, data, totalBytes);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    static NanoHTTPD.Response textResponse(NanoHTTPD.Response.Status status, String mimeType, String text) {
        NanoHTTPD.Response response = newFixedLengthResponse(status, mimeType, text);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    public StaticFileServer(int port) {
        super(port);
    }

    static NanoHTTPD.Response plainTextResponse(NanoHTTPD.Response.Status status, String text) {
        return textResponse(status, "text/plain", text);
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        if (TextUtils.isEmpty(session.getUri()) || session.getUri().equals("/") || "browse".equalsIgnoreCase(session.getQueryParameterString())) {
            // The one-argument newFixedLengthResponse sends the page as text/html with status OK.
            return NanoHTTPD.newFixedLengthResponse(FileResponder.browseDirectory(session.getUri()));
        }
        Map<String, String> headers = session.getHeaders();
        NanoHTTPD.Method method = session.getMethod();
        String uri = session.getUri();
        HashMap<String, String> body = new HashMap<>();
        // POST and PUT bodies are parsed and then discarded. Parse errors return 500 or the
        // exception's own status.
        if (NanoHTTPD.Method.POST.equals(method) || NanoHTTPD.Method.PUT.equals(method)) {
            try {
                session.parseBody(body);
            } catch (IOException e) {
                return plainTextResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "Internal Error IO Exception: " + e.getMessage());
            } catch (NanoHTTPD.ResponseException re) {
                return NanoHTTPD.newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
            }
        }
        // The raw URI is used as the path, for example "/sdcard/a.mp4", and serveFile rejects
        // anything outside external storage.
        return FileResponder.serveFile(uri, headers, new File(uri));
    }
}

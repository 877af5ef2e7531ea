/*
 * Builds URLs for the embedded file server from the device's Wi-Fi IPv4 address and the port
 * stored in the "webserver_port" preference (default 9000). It keeps one shared StaticFileServer,
 * which getFileUrl starts on demand before handing out a link.
 */
package app.webserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import java.net.URLEncoder;

public class ServerNetUtils {
    /**
     * Shared across callers and replaced only when it is absent or no longer alive.
     */
    private static StaticFileServer server;

    /**
     * URLEncoder escapes '/' as %2F and spaces as '+', so "/a b" becomes "%2Fa+b". The space and
     * leading-slash replacements only change the path when encoding failed and the raw text was
     * kept.
     */
    private static String encodePath(String path) {
        if (path == null) {
            return null;
        }
        String encoded = path.replace("file:///", "").replace("file://", "");
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
            AppLog.log("NetUtils", "After URLEncoder = " + encoded);
        } catch (Exception e) {
            AppLog.log("NetUtils", "Error in URLEncoder");
        }
        encoded = encoded.replace(" ", "%20");
        return encoded.startsWith("/") ? encoded.replaceFirst("/", "") : encoded;
    }

    public static String getLocalIp() {
        try {
            return Formatter.formatIpAddress(((WifiManager) MyApplication.Companion.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBaseUrl(Context context) {
        int port = ServerNetUtils.getPort(context);
        return "http://" + ServerNetUtils.getLocalIp() + ":" + port;
    }

    public static int getPort(Context context) {
        // A non-numeric stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApplication.Companion.getAppContext()).getString("webserver_port", "9000"));
    }

    public static String getFileUrl(Context context, String path) {
        ServerNetUtils.startServer(context);
        String encodedPath = ServerNetUtils.encodePath(path);
        String url = ServerNetUtils.getBaseUrl(context) + "/" + encodedPath;
        AppLog.log("NetUtils", "Server url=" + url);
        return url;
    }

    public static void startServer(Context context) {
        int port = ServerNetUtils.getPort(context);
        try {
            // Start failures are only logged, so callers still get a URL even when nothing is
            // listening.
            if (server == null || !server.isAlive()) {
                server = new StaticFileServer(ServerNetUtils.getPort(context));
                server.start();
            }
            AppLog.log("NetUtils", "Server stated");
        } catch (Exception e) {
            AppLog.log("NetUtils", "Server stat failed on port:" + port + " / " + e);
            if (e.getMessage() == null || !e.getMessage().contains("already in use")) {
                return;
            }
        }
    }
}

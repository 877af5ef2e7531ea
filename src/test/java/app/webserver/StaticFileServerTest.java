package app.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web server the TV fetches local files from, reached through the URL the app hands the TV. */
@RunWith(RobolectricTestRunner.class)
public class StaticFileServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private File folder;
    private File file;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket closes at the end of the block
        // so the server can bind it. base uses the same port, so the assertions pass only if the
        // server reads it from the preference.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("webserver_port", "" + port).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Setting the Wi-Fi address to loopback gives the URLs a host this JVM can connect to.
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + port;
        folder = new File(Environment.getExternalStorageDirectory(), "clips");
        folder.mkdirs();
        // The space tests encoding in both forms. getFileUrl URL-encodes the whole path without
        // its leading slash, so the space becomes "+" and each slash "%2F". The listing's links
        // keep their slashes and use "%20".
        file = new File(folder, "a b.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Ten known bytes make ranges easy to trace: "bytes=2-5" covers offsets 2 to 5
            // inclusive, giving "2345".
            out.write("0123456789".getBytes(StandardCharsets.US_ASCII));
        }
    }

    @After
    public void stopServer() throws Exception {
        // The running server sits in a private static field, so reflection is the only way to stop
        // it and null it out.
        Field server = ServerNetUtils.class.getDeclaredField("server");
        server.setAccessible(true);
        StaticFileServer running = (StaticFileServer) server.get(null);
        if (running != null) {
            running.stop();
        }
        server.set(null, null);
    }

    @Test
    public void servesAFileWholeAndByRange() throws Exception {
        String url = ServerNetUtils.getFileUrl(app, "file://" + file.getAbsolutePath());
        assertEquals(base + "/" + URLEncoder.encode(file.getAbsolutePath().substring(1), "UTF-8"), url);

        HttpURLConnection whole = open(url, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", body(whole));

        HttpURLConnection part = open(url, "bytes=2-5");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
        assertEquals("2345", body(part));

        // An end past the file is clipped to the last byte: 7-99 on 10 bytes gives 7-9 and a body
        // of "789".
        HttpURLConnection tail = open(url, "bytes=7-99");
        assertEquals(206, tail.getResponseCode());
        assertEquals("bytes 7-9/10", tail.getHeaderField("Content-Range"));
        assertEquals("789", body(tail));

        // A start of 10 equals the length, so no byte is in range and the answer is 416.
        assertEquals(416, open(url, "bytes=10-").getResponseCode());
        assertEquals(404, open(base + "/" + app.getFilesDir() + "/x.txt", null).getResponseCode());
    }

    @Test
    public void listsFolders() throws Exception {
        ServerNetUtils.startServer(app);

        // The root listing links each folder by base plus its absolute path, with a "?browse"
        // query.
        String root = body(open(base + "/", null));
        assertTrue(root, root.contains("<a href=\"" + base + folder.getAbsolutePath() + "?browse\""));

        String clips = body(open(base + folder.getAbsolutePath() + "?browse", null));
        assertTrue(clips, clips.contains("<a href=\"" + base + file.getAbsolutePath().replace(" ", "%20") + "\""));
    }

    private static HttpURLConnection open(String url, String range) throws Exception {
        // Opening the connection does not send the request; getResponseCode or getInputStream
        // sends it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to the end of the body and decodes it as UTF-8; the try block closes the
            // stream.
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}

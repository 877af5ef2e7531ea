/*
 * Drives ApiRequestTask against a local com.sun HttpServer that answers /config with 200 and a
 * JSON body and /broken with 500, and against a port where nothing listens. The callback records
 * each call as a string, tagging onResponse and onSuccess with whether they ran on the main
 * looper, and run() executes the task and waits for onSuccess or onFailure. A 200 gives onResponse
 * off the main looper and then onSuccess on it; a 500 gives a single onFailure with the code and
 * the app's internal-server-error string; a refused connection gives onFailure with -1.
 */
package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tv.casting.lg.screenmirroring.Waits;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {
    private HttpServer server;
    /**
     * Synchronized because callbacks are added from the task's background thread and from the main
     * looper while the test reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> reply(exchange, 200, "{\"versionCode\":\"7\"}"));
        server.createContext("/broken", exchange -> reply(exchange, 500, "oops"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getGivesTheResponseThenSuccessOnTheMainLooper() {
        run("http://127.0.0.1:" + server.getAddress().getPort() + "/config");

        // onResponse runs before onSuccess, and with the raw body.
        assertEquals("response {\"versionCode\":\"7\"} off main", events.get(0));
        assertEquals("success on main", events.get(1));
    }

    @Test
    public void serverErrorGivesFailureWithItsCode() {
        run("http://127.0.0.1:" + server.getAddress().getPort() + "/broken");

        Context context = RuntimeEnvironment.getApplication();
        // The only event for a 500 is onFailure: no onResponse is delivered for an error body, and
        // the message is the app's string resource rather than the body.
        assertEquals(Collections.singletonList("failure 500 " + context.getString(com.tv.casting.lg.screenmirroring.R.string.str_error_internal_server_error)), events);
    }

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago and now
        // has nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        run("http://127.0.0.1:" + closedPort + "/config");

        assertEquals(1, events.size());
        // With no HTTP response there is no status code, so -1 is passed; the message text is not
        // checked.
        assertTrue(events.get(0), events.get(0).startsWith("failure -1 "));
    }

    private void run(String url) {
        // The callback supplies no headers and no body, both returned as null.
        new ApiRequestTask(RuntimeEnvironment.getApplication(), 1, url, null, new ApiRequestTask.RequestCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onSuccess() {
                events.add("success" + thread());
            }

            @Override
            public void onFailure(String msg, int httpStatusCode) {
                events.add("failure " + httpStatusCode + " " + msg);
            }

            @Override
            public void onResponse(String response) {
                events.add("response " + response + thread());
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public RequestBody getCookies() {
                return null;
            }
        }).execute();
        // Blocks until either terminal callback has been recorded, whichever comes first.
        Waits.until(() -> events.stream().anyMatch(e -> e.startsWith("success") || e.startsWith("failure")));
    }

    private static String thread() {
        // Compares the current thread's looper with the main one; a thread with no looper counts
        // as off main.
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length given is the UTF-8 byte count, not the character count, so the declared
        // Content-Length matches what is written; "oops" is 4 bytes.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

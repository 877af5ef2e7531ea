// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Internal to this replacement: the TV protocol (a POST of form fields to http://ADDRESS/COMMAND, a JSON
 * answer with "ok" and, on failure, "error"), background threads and main-thread delivery.
 */
public final class Net {
    /** For probes and state polls. */
    public static final int QUICK_MS = 1500;
    /** For commands: the TV may fetch a whole media file before it answers. */
    public static final int COMMAND_MS = 30000;

    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> daemon(r, "castsdk-io"));
    private static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "castsdk-timer"));
    /** Background work queued, running or waiting for its next round. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    private Net() {
    }

    /** Sends one command to the TV at address (host:port) and returns its answer; blocks. */
    public static JSONObject call(String address, String command, int timeoutMs, String... form)
            throws ServiceCommandError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + address + "/" + command).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                if (form[i + 1] == null) {
                    continue;
                }
                body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            JSONObject answer = new JSONObject(text.isEmpty() ? "{}" : text);
            if (code >= 300 || !answer.optBoolean("ok", false)) {
                throw new ServiceCommandError(answer.optString("error", "HTTP " + code + " from " + address));
            }
            return answer;
        } catch (IOException | JSONException e) {
            throw new ServiceCommandError(command + " to " + address + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void inBackground(Runnable task) {
        PENDING.incrementAndGet();
        IO.execute(() -> {
            try {
                task.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** Runs step in the background now and then every periodMs for as long as it returns true. */
    public static void repeat(long periodMs, BooleanSupplier step) {
        inBackground(() -> {
            if (step.getAsBoolean()) {
                PENDING.incrementAndGet();
                TIMER.schedule(() -> {
                    repeat(periodMs, step);
                    PENDING.decrementAndGet();
                }, periodMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * For tests: whether no work of this replacement is queued, running or waiting for its next round (a
     * search or a play-state poll goes on until it is stopped); all it posted to the main looper is there.
     */
    public static boolean isIdle() {
        return PENDING.get() == 0;
    }

    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }
}

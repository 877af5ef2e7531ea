// Stand-in TV for the cast SDK replacement (stubs/java/com/castsdk): a tiny HTTP+JSON TV on 127.0.0.1, JDK only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * A TV that answers POST (or GET) http://127.0.0.1:PORT/COMMAND with form fields, in JSON: {"ok":true,...} or
 * {"ok":false,"error":"..."}. It prints one line for each command it gets, as its screen would show it.
 * Run: java stubs/tv/standin/StandInTv.java PORT "FRIENDLY NAME" [PIN, accept or -] [DURATION_MS] [SERVICE NAMES]
 * With "accept" in place of a PIN, the TV asks its user to accept each connection: type accept or refuse on its console.
 */
public final class StandInTv {
    public static final long DEFAULT_DURATION_MS = 60_000;
    /** In place of a PIN: the TV asks its user to accept or refuse each connection on its screen. */
    public static final String ACCEPT_ON_SCREEN = "accept";
    /** How long the TV's prompt waits for its user; then it counts as refused. */
    private static final long PROMPT_MS = 20_000;
    private static final long SKIP_MS = 10_000;
    private static final String INFO = "\"modelName\":\"Stand-in TV\",\"modelNumber\":\"ST-1\","
            + "\"capabilities\":[\"MediaPlayer.Display.Image\",\"MediaPlayer.Play.Video\",\"MediaPlayer.Play.Audio\","
            + "\"MediaControl.Play\",\"MediaControl.Pause\",\"MediaControl.Seek\",\"MediaControl.FastForward\","
            + "\"MediaControl.Rewind\",\"MediaControl.Position\",\"MediaControl.Duration\",\"MediaControl.PlayState\","
            + "\"KeyControl.KeyCode\",\"TextInputControl.Send\",\"TextInputControl.Enter\",\"TextInputControl.Delete\","
            + "\"PowerControl.On\",\"PowerControl.Off\",\"MouseControl.Connect\",\"Launcher.App.List\"]";
    private static final String APPS = "[{\"id\":\"tv.browser\",\"name\":\"Browser\"},"
            + "{\"id\":\"tv.videos\",\"name\":\"Videos\"},{\"id\":\"tv.settings\",\"name\":\"Settings\"}]";

    private final String name;
    private final String services;
    private final String pin;
    private final long duration;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in-tv");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer server;
    private final List<String> lines = new ArrayList<>();
    // The screen; guarded by this.
    private boolean paired;
    /** The user's answer to the connection prompt on screen; null while none is given. */
    private Boolean accepted;
    private int lastSession;
    private int session;
    private boolean media;
    private String state = "Idle";
    private long position;
    private long playingSince = -1;

    private StandInTv(int port, String name, String pin, long duration, String services) throws IOException {
        this.name = name;
        this.services = services;
        this.pin = pin == null || pin.isEmpty() || pin.equals("-") ? null : pin;
        this.duration = duration;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** Starts a TV on 127.0.0.1:port (0: a free port); pin null for none, or ACCEPT_ON_SCREEN; durationMs of every clip. */
    public static StandInTv start(int port, String name, String pin, long durationMs) throws IOException {
        return start(port, name, pin, durationMs, "StandIn");
    }

    /** As above, with the service names the TV reports (the app offers fast-forward and rewind by them). */
    public static StandInTv start(int port, String name, String pin, long durationMs, String services) throws IOException {
        return new StandInTv(port, name, pin, durationMs, services);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/tv/standin/StandInTv.java PORT \"FRIENDLY NAME\" [PIN, accept or -] [DURATION_MS] [SERVICE NAMES]");
            System.exit(2);
        }
        StandInTv tv = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null,
                args.length > 3 ? Long.parseLong(args[3]) : DEFAULT_DURATION_MS, args.length > 4 ? args[4] : "StandIn");
        System.out.println("Stand-in TV \"" + tv.name + "\" on http://127.0.0.1:" + tv.getPort() + ", "
                + (tv.pin == null ? "no pairing" : tv.firstScreen() ? "accept on screen" : "pairing code " + tv.pin)
                + ", clips last " + tv.duration + " ms");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.trim().equals("accept")) {
                tv.accept();
            } else if (line.trim().equals("refuse")) {
                tv.refuse();
            }
        }
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** The user accepts the connection the TV's screen asks about. */
    public void accept() {
        answer(true);
    }

    /** The user refuses the connection the TV's screen asks about. */
    public void refuse() {
        answer(false);
    }

    private synchronized void answer(boolean yes) {
        accepted = yes;
        notifyAll();
    }

    private boolean firstScreen() {
        return ACCEPT_ON_SCREEN.equals(pin);
    }

    /** The lines printed so far, oldest first. */
    public List<String> received() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** The first printed line that matches, waiting up to timeoutMs for it; AssertionError if none comes. */
    public String waitFor(Predicate<String> match, long timeoutMs) throws InterruptedException {
        long end = now() + timeoutMs;
        synchronized (lines) {
            for (int seen = 0; ; ) {
                for (; seen < lines.size(); seen++) {
                    if (match.test(lines.get(seen))) {
                        return lines.get(seen);
                    }
                }
                long left = end - now();
                if (left <= 0) {
                    throw new AssertionError("the TV got no matching command in " + timeoutMs + " ms; it got " + lines);
                }
                lines.wait(left);
            }
        }
    }

    private void print(String line) {
        System.out.println(line);
        synchronized (lines) {
            lines.add(line);
            lines.notifyAll();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath().substring(1), form(exchange));
        } catch (Refused e) {
            code = e.code;
            body = "{\"ok\":false,\"error\":" + quote(e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String command, Map<String, String> form) throws Refused {
        switch (command) {
            case "info":
                return info();
            case "state":
                return state();
            case "connect":
                if (firstScreen()) {
                    synchronized (this) {
                        accepted = null;
                        paired = false;
                    }
                    print("connect -> \"Allow this phone to connect?\" accept or refuse");
                    return info();
                }
                print(pin == null ? "connect -> ready" : "connect -> pairing code " + pin);
                return info();
            case "pair":
                if (firstScreen()) {
                    return awaitAnswer();
                }
                String key = form.get("key");
                if (pin != null && !pin.equals(key)) {
                    print("pair " + key + " -> wrong code");
                    throw new Refused(403, "wrong pairing key");
                }
                print("pair " + key + " -> ok");
                synchronized (this) {
                    paired = true;
                }
                return "{\"ok\":true}";
            case "disconnect":
                print("disconnect");
                synchronized (this) {
                    paired = false;
                }
                return "{\"ok\":true}";
            default:
        }
        synchronized (this) {
            if (pin != null && !paired) {
                print("refused " + command + ": not paired");
                throw new Refused(401, "not paired");
            }
        }
        switch (command) {
            case "key":
                print("keyCode " + form.get("code"));
                return "{\"ok\":true}";
            case "text":
                print("text " + form.get("text"));
                return "{\"ok\":true}";
            case "enter":
            case "delete":
            case "powerOn":
            case "powerOff":
                print(command);
                return "{\"ok\":true}";
            case "mouse":
                print("mouseConnect");
                return "{\"ok\":true}";
            case "apps":
                print("appList");
                return "{\"ok\":true,\"apps\":" + APPS + "}";
            case "image":
                return launch("displayImage", form, false);
            case "media":
                return launch("playMedia", form, true);
            case "close":
                print("close");
                synchronized (this) {
                    if (form.get("session") == null || form.get("session").equals(String.valueOf(session))) {
                        session = 0;
                        media = false;
                        state = "Idle";
                        position = 0;
                        playingSince = -1;
                    }
                }
                return "{\"ok\":true}";
            case "play":
            case "pause":
            case "seek":
            case "fastForward":
            case "rewind":
                return control(command, form.get("position"));
            default:
                print("refused " + command + ": unknown command");
                throw new Refused(404, "unknown command " + command);
        }
    }

    private String info() {
        return "{\"ok\":true,\"friendlyName\":" + quote(name) + ",\"services\":" + quote(services) + "," + INFO
                + ",\"pairing\":\"" + (pin == null ? "NONE" : firstScreen() ? "FIRST_SCREEN" : "PIN_CODE") + "\"}";
    }

    /** Answers a pairing request once the user has accepted or refused on screen (no answer in time refuses). */
    private String awaitAnswer() throws Refused {
        boolean yes;
        synchronized (this) {
            long end = now() + PROMPT_MS;
            try {
                while (accepted == null && now() < end) {
                    wait(end - now());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            paired = yes = Boolean.TRUE.equals(accepted);
        }
        print(yes ? "pair -> accepted" : "pair -> refused");
        if (!yes) {
            throw new Refused(403, "refused on the TV");
        }
        return "{\"ok\":true}";
    }

    private synchronized String state() {
        long at = position();
        return "{\"ok\":true,\"state\":\"" + state + "\",\"position\":" + at + ",\"duration\":" + duration
                + ",\"session\":" + session + "}";
    }

    /** Fetches the URL as the screen would, then shows it (a clip starts playing from 0). */
    private String launch(String what, Map<String, String> form, boolean clip) throws Refused {
        String url = form.get("url");
        String title = form.get("title") == null ? "" : " \"" + form.get("title") + "\"";
        int status = 0;
        String result;
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            status = connection.getResponseCode();
            long count = 0;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    count += n;
                }
            }
            result = status + " " + connection.getContentType() + " " + count + " bytes";
        } catch (IOException | RuntimeException e) {
            result = "failed: " + e;
        }
        print(what + " " + url + " -> " + result + title);
        if (status < 200 || status > 299) {
            throw new Refused(502, "the TV could not load " + url + ": " + result);
        }
        synchronized (this) {
            session = ++lastSession;
            media = clip;
            state = clip ? "Playing" : "Idle";
            position = 0;
            playingSince = clip ? now() : -1;
            return "{\"ok\":true,\"session\":" + session + "}";
        }
    }

    private synchronized String control(String command, String to) throws Refused {
        if (!media) {
            print("refused " + command + ": nothing is playing");
            throw new Refused(409, "nothing is playing");
        }
        long at = position();
        switch (command) {
            case "play":
                at = at >= duration ? 0 : at;
                state = "Playing";
                print("play");
                break;
            case "pause":
                state = "Paused";
                print("pause");
                break;
            default:
                try {
                    at = command.equals("seek") ? Long.parseLong(to)
                            : at + (command.equals("fastForward") ? SKIP_MS : -SKIP_MS);
                } catch (NumberFormatException e) {
                    print("refused seek " + to + ": not a position");
                    throw new Refused(400, "not a position: " + to);
                }
                at = Math.max(0, Math.min(duration, at));
                state = state.equals("Finished") && at < duration ? "Paused" : state;
                print(command + " " + at);
        }
        position = at;
        playingSince = state.equals("Playing") ? now() : -1;
        return "{\"ok\":true,\"position\":" + at + "}";
    }

    /** Where the clip is now; a clip that has reached its end is Finished. */
    private long position() {
        if (playingSince >= 0) {
            position = Math.min(duration, position + now() - playingSince);
            playingSince = now();
            if (position >= duration) {
                state = "Finished";
                playingSince = -1;
            }
        }
        return position;
    }

    /** Wall-clock milliseconds (the TV keeps its own time, also when run inside a test's fake clock). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : String.valueOf(s).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < ' ') {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    /** A command the TV turns down, with the HTTP status to answer. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

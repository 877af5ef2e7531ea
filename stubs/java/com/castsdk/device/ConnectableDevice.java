// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.device;

import com.castsdk.core.AppInfo;
import com.castsdk.core.MediaInfo;
import com.castsdk.core.Net;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.Launcher;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.PowerControl;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One TV, known by its address (host:port, as listed in the castsdk.tvs property). Network I/O runs in the
 * background; every listener is called on the main thread.
 */
public class ConnectableDevice {
    private static final long PLAY_STATE_POLL_MS = 500;

    private final String ipAddress;
    private final DeviceService service = new DeviceService();
    private final Controls controls = new Controls();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String friendlyName;
    private volatile String modelName;
    private volatile String modelNumber;
    private volatile String serviceNames = "";
    private volatile List<String> capabilities = Collections.emptyList();
    private volatile boolean connected;
    /** Counts disconnect() calls; a play-state subscription ends at the next one. */
    private volatile int disconnects;

    /** A device as the TV at ipAddress described itself (its answer to "info"). */
    public ConnectableDevice(String ipAddress, JSONObject info) {
        this.ipAddress = ipAddress;
        describe(info);
    }

    private ConnectableDevice(String ipAddress, String friendlyName, String modelName, String modelNumber) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }

    /** A device for a saved TV; its services and capabilities are known once it has connected. */
    public static ConnectableDevice createFromConfigString(String ipAddress, String friendlyName, String modelName,
                                                           String modelNumber) {
        return new ConnectableDevice(ipAddress, friendlyName, modelName, modelNumber);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getConnectedServiceNames() {
        return serviceNames;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /** The capability as an object, or null for a kind the device has none of (e.g. MediaControl: see a launch). */
    public <T> T getCapability(Class<T> kind) {
        return kind.isInstance(controls) ? kind.cast(controls) : null;
    }

    public KeyControl getKeyControl() {
        return controls;
    }

    public TextInputControl getTextInputControl() {
        return controls;
    }

    public PowerControl getPowerControl() {
        return controls;
    }

    public MouseControl getMouseControl() {
        return controls;
    }

    public Launcher getLauncher() {
        return controls;
    }

    /** Replaces all listeners with this one (none when null). */
    public void setListener(ConnectableDeviceListener listener) {
        listeners.clear();
        addListener(listener);
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the TV; then onDeviceReady, onPairingRequired (answer a PIN with sendPairingKey; for FIRST_SCREEN,
     * onDeviceReady follows once the TV's user accepted) or onConnectionFailed.
     */
    public void connect() {
        Net.inBackground(() -> {
            try {
                JSONObject answer = Net.call(ipAddress, "connect", Net.COMMAND_MS);
                describe(answer);
                DeviceService.PairingType pairing = DeviceService.PairingType.valueOf(answer.optString("pairing", "NONE"));
                if (pairing == DeviceService.PairingType.NONE) {
                    ready();
                } else {
                    tell(l -> l.onPairingRequired(this, service, pairing));
                }
                if (pairing == DeviceService.PairingType.FIRST_SCREEN) {
                    // The TV answers once its user has accepted or refused on its screen.
                    Net.call(ipAddress, "pair", Net.COMMAND_MS);
                    ready();
                }
            } catch (ServiceCommandError | IllegalArgumentException e) {
                failed(e);
            }
        });
    }

    public void sendPairingKey(String pairingKey) {
        Net.inBackground(() -> {
            try {
                Net.call(ipAddress, "pair", Net.COMMAND_MS, "key", pairingKey);
                ready();
            } catch (ServiceCommandError e) {
                failed(e);
            }
        });
    }

    /**
     * Tells the TV in the background (an unreachable TV is disconnected all the same); the listeners get
     * onDeviceDisconnected during this call, on the caller's thread.
     */
    public void disconnect() {
        connected = false;
        disconnects++;
        Net.inBackground(() -> {
            try {
                Net.call(ipAddress, "disconnect", Net.QUICK_MS);
            } catch (ServiceCommandError ignored) {
                // the TV is gone: nothing left to tell it
            }
        });
        for (ConnectableDeviceListener l : listeners) {
            l.onDeviceDisconnected(this);
        }
    }

    @Override
    public String toString() {
        return "ConnectableDevice{" + friendlyName + " at " + ipAddress + (connected ? ", connected}" : "}");
    }

    private void describe(JSONObject info) {
        friendlyName = info.optString("friendlyName", friendlyName);
        modelName = info.optString("modelName", modelName);
        modelNumber = info.optString("modelNumber", modelNumber);
        serviceNames = info.optString("services", serviceNames);
        JSONArray list = info.optJSONArray("capabilities");
        if (list != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                names.add(list.optString(i));
            }
            // The capability list is replaced without calling onCapabilityUpdated on any listener,
            // whereas the SDK reports added and removed capabilities through that callback.
            capabilities = Collections.unmodifiableList(names);
        }
    }

    private void ready() {
        connected = true;
        tell(l -> l.onDeviceReady(this));
    }

    private void failed(Exception e) {
        connected = false;
        ServiceCommandError error = e instanceof ServiceCommandError
                ? (ServiceCommandError) e : new ServiceCommandError(e.toString());
        tell(l -> l.onConnectionFailed(this, error));
    }

    /** Calls the listeners present when the main thread gets to it. */
    private void tell(Consumer<ConnectableDeviceListener> event) {
        Net.onMain(() -> {
            for (ConnectableDeviceListener l : listeners) {
                event.accept(l);
            }
        });
    }

    /** Sends a command in the background; its answer, mapped by result, or its error goes to listener (may be null). */
    private <T> void send(ResponseListener<T> listener, Function<JSONObject, T> result, String command,
                          String... form) {
        Net.inBackground(() -> {
            try {
                T value = result.apply(Net.call(ipAddress, command, Net.COMMAND_MS, form));
                if (listener != null) {
                    Net.onMain(() -> listener.onSuccess(value));
                }
            } catch (ServiceCommandError e) {
                if (listener != null) {
                    Net.onMain(() -> listener.onError(e));
                }
            }
        });
    }

    private MediaPlayer.MediaLaunchObject launched(JSONObject answer) {
        int session = answer.optInt("session");
        return new MediaPlayer.MediaLaunchObject(new Session(session), new Player(session));
    }

    /** The capabilities that belong to the device itself. */
    private class Controls implements MediaPlayer, KeyControl, TextInputControl, PowerControl, MouseControl, Launcher {
        @Override
        public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
            send(listener, ConnectableDevice.this::launched, "image",
                    "url", mediaInfo.getUrl(), "mime", mediaInfo.getMimeType(), "title", mediaInfo.getTitle(), "icon", mediaInfo.getIcon());
        }

        @Override
        public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
            // shouldLoop is not sent to the TV, so looping is never requested, whereas the SDK
            // passes it on to the TV's player.
            send(listener, ConnectableDevice.this::launched, "media",
                    "url", mediaInfo.getUrl(), "mime", mediaInfo.getMimeType(), "title", mediaInfo.getTitle(), "icon", mediaInfo.getIcon());
        }

        @Override
        public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
            send(listener, answer -> answer, "key", "code", keyCode.name());
        }

        @Override
        public void sendText(String input) {
            send(null, answer -> answer, "text", "text", input);
        }

        @Override
        public void sendEnter() {
            send(null, answer -> answer, "enter");
        }

        @Override
        public void sendDelete() {
            send(null, answer -> answer, "delete");
        }

        /**
         * Registers nothing, so listener is never called, whereas the SDK's text-input capability
         * reports the TV keyboard's state changes to it.
         */
        @Override
        public void subscribeTextInputStatus(TextInputStatusListener listener) {
        }

        @Override
        public void powerOn(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "powerOn");
        }

        @Override
        public void powerOff(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "powerOff");
        }

        @Override
        public void connectMouse() {
            send(null, answer -> answer, "mouse");
        }

        @Override
        public void getAppList(AppListListener listener) {
            send(listener, answer -> {
                List<AppInfo> apps = new ArrayList<>();
                JSONArray list = answer.optJSONArray("apps");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject app = list.optJSONObject(i);
                    apps.add(new AppInfo(app.optString("id"), app.optString("name")));
                }
                return apps;
            }, "apps");
        }
    }

    /** What one launch put on the screen. */
    private class Session extends LaunchSession {
        private final int id;

        Session(int id) {
            this.id = id;
        }

        @Override
        public void close(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "close", "session", String.valueOf(id));
        }

        @Override
        public String toString() {
            return "LaunchSession{" + id + " on " + ipAddress + "}";
        }
    }

    /** Controls the TV's player for one launch. */
    private class Player implements MediaControl {
        private final int session;

        Player(int session) {
            this.session = session;
        }

        @Override
        public void play(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "play");
        }

        @Override
        public void pause(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "pause");
        }

        @Override
        public void fastForward(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "fastForward");
        }

        @Override
        public void rewind(ResponseListener<Object> listener) {
            send(listener, answer -> answer, "rewind");
        }

        @Override
        public void seek(long position, ResponseListener<Object> listener) {
            send(listener, answer -> answer, "seek", "position", String.valueOf(position));
        }

        @Override
        public void getPosition(PositionListener listener) {
            send(listener, answer -> answer.optLong("position"), "state");
        }

        @Override
        public void getDuration(DurationListener listener) {
            send(listener, answer -> answer.optLong("duration"), "state");
        }

        @Override
        public void subscribePlayState(PlayStateListener listener) {
            String[] last = {null};
            int disconnectsBefore = disconnects;
            Net.repeat(PLAY_STATE_POLL_MS, () -> {
                if (disconnects != disconnectsBefore) {
                    return false;
                }
                try {
                    JSONObject answer = Net.call(ipAddress, "state", Net.QUICK_MS);
                    if (answer.optInt("session") != session) {
                        return false;
                    }
                    String state = answer.optString("state");
                    if (!state.equals(last[0])) {
                        last[0] = state;
                        PlayStateStatus status = PlayStateStatus.Unknown;
                        for (PlayStateStatus s : PlayStateStatus.values()) {
                            status = s.name().equals(state) ? s : status;
                        }
                        PlayStateStatus reported = status;
                        Net.onMain(() -> listener.onSuccess(reported));
                    }
                    return true;
                } catch (ServiceCommandError e) {
                    Net.onMain(() -> listener.onError(e));
                    return false;
                }
            });
        }
    }
}

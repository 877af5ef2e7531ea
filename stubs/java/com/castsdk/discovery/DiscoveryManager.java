// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.discovery;

import android.content.Context;

import com.castsdk.core.Net;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Finds TVs by asking only the addresses (host:port, comma-separated) in the system property castsdk.tvs,
 * every PROBE_MS while started; it never scans or multicasts. Unset, it finds nothing.
 */
public class DiscoveryManager {
    public static final String TVS_PROPERTY = "castsdk.tvs";
    private static final long PROBE_MS = 1000;
    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    /** Every TV seen, so that one that comes back is the same device object. */
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    /** Each start() begins a new round of probing; stop() and the next start() end the old one. */
    private volatile int round;

    public enum PairingLevel { OFF, ON }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        init(null);
        return instance;
    }

    /** The stand-in knows a single kind of TV: nothing to register. */
    public void registerDefaultDeviceTypes() {
    }

    /** Accepted and ignored: a TV that asks for pairing always gets onPairingRequired. */
    public void setPairingLevel(PairingLevel level) {
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /** Starts probing; each answering TV is reported with onDeviceAdded, again after a stop() and start(). */
    public synchronized void start() {
        int mine = ++round;
        Set<String> present = new HashSet<>();
        Net.repeat(PROBE_MS, () -> {
            if (round != mine) {
                return false;
            }
            Set<String> answering = new HashSet<>();
            for (String entry : System.getProperty(TVS_PROPERTY, "").split(",")) {
                String address = entry.trim();
                ConnectableDevice device = address.isEmpty() ? null : probe(address);
                if (device != null) {
                    answering.add(address);
                    if (present.add(address)) {
                        tell(mine, l -> l.onDeviceAdded(this, device));
                    }
                }
            }
            for (String address : new ArrayList<>(present)) {
                if (!answering.contains(address)) {
                    present.remove(address);
                    ConnectableDevice gone = devices.get(address);
                    tell(mine, l -> l.onDeviceRemoved(this, gone));
                }
            }
            return true;
        });
    }

    public synchronized void stop() {
        round++;
    }

    /** The device at address if its TV answers, else null. */
    private ConnectableDevice probe(String address) {
        try {
            JSONObject info = Net.call(address, "info", Net.QUICK_MS);
            return devices.computeIfAbsent(address, a -> new ConnectableDevice(a, info));
        } catch (ServiceCommandError e) {
            return null;
        }
    }

    private void tell(int mine, Consumer<DiscoveryManagerListener> event) {
        Net.onMain(() -> {
            if (round == mine) {
                for (DiscoveryManagerListener l : listeners) {
                    event.accept(l);
                }
            }
        });
    }
}

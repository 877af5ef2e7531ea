package com.tv.casting.lg.screenmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.google.android.gms.ads.StandInAds;
import com.tv.casting.lg.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.lg.screenmirroring.service.ConnectionService;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Random;

import app.webserver.ServerNetUtils;
import app.webserver.StaticFileServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.StandInTv;

/**
 * A cast setup for tests: a stand-in TV connected as the current TV, the phone on Wi-Fi at
 * 127.0.0.1 with the web server's port free, and ConnectionService ready to bind.
 */
public final class CastRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public StandInTv tv;
    public ConnectionService service;

    /** The phone alone, with no TV connected: the app connects one itself. */
    public CastRig() throws Exception {
        FakeMediaStore.install();
        // As on a device, the app's external files dir lies inside external storage (the web
        // server serves only what is there).
        File appFiles = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        // A free port below the ephemeral ones (32768 and up), which a TV or a connection started
        // later could otherwise take before the web server binds it.
        for (int port = 20_000 + new Random().nextInt(10_000); ; port++) {
            try (ServerSocket free = new ServerSocket(port)) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("webserver_port", "" + port).commit();
                break;
            } catch (IOException taken) {
                // try the next
            }
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
        setWifi(true);
        service = Robolectric.buildService(ConnectionService.class).create().get();
        bindable(ConnectionService.class, service.onBind(new Intent()));
    }

    public CastRig(String services) throws Exception {
        this();
        tv = StandInTv.start(0, "LG TV", null, 60_000, services);
        ConnectableDevice device = ConnectableDevice.createFromConfigString("127.0.0.1:" + tv.getPort(), "LG TV", null, null);
        device.connect();
        Waits.until(device::isConnected);
        AppState.device = device;
        bindable(CastDeviceSearchServices.class, Robolectric.buildService(CastDeviceSearchServices.class).create().get().onBind(new Intent()));
    }

    /** Lets the app bind the service as it does, with flags 0 and the service already started. */
    public static void bindable(Class<?> service, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    public void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A file of the given size on the phone's external storage. */
    public File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Taps the first folder, then its first image, on the Images screen that the intent opens; returns the player. */
    public static ImagePlayerActivity firstImage(Intent images) {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, images).setup().get();
        RecyclerView list = media.findViewById(R.id.recyclerView);
        Waits.until(() -> AppState.screenState == 5);
        Waits.laidOut(list).getChildAt(0).performClick();
        Waits.until(() -> AppState.screenState == 2);
        Waits.laidOut(list).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ImagePlayerActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
    }

    /** Waits until the TV has printed a line that contains every part. */
    public String tvGot(String... parts) {
        String[] found = {null};
        Waits.until(() -> {
            for (String line : tv.received()) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Ends what the test started and waits until the work for it is over, before the TV and the web
     * server go: work left running would post to a later test's main looper. The app's stopCast
     * closes the TV's session, which ends the play-state poll, and cancels the position timer, whose
     * thread ends after its last tick. It runs again for a launch that answers only now, and for a
     * timer that a last "playing" started.
     */
    public void close() throws Exception {
        DiscoveryManager.getInstance().stop();
        Waits.until(() -> {
            if (service.launchSession != null || positionTimerRunning()) {
                service.stopCast();
            }
            return !positionTimerRunning() && Waits.castSdkIdle();
        });
        if (tv != null) {
            tv.stop();
        }
        Field server = ServerNetUtils.class.getDeclaredField("server");
        server.setAccessible(true);
        StaticFileServer running = (StaticFileServer) server.get(null);
        if (running != null) {
            running.stop();
        }
        server.set(null, null);
        AppState.device = null;
        AppState.currentMedia = null;
        AppState.interstitialCount = 0;
        AppState.mediaItems = new ArrayList<>();
        AppState.mediaList = new ArrayList<>();
        StandInAds.reset();
    }

    /** Whether a java.util.Timer's thread ("Timer-N") is alive: ConnectionService's position timer. */
    private static boolean positionTimerRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-"));
    }
}

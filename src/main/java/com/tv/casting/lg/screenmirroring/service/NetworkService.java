package com.tv.casting.lg.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tv.casting.lg.screenmirroring.utils.AppLog;

/**
 * Started by NetJobService: checks the network once and broadcasts "net_connectivity_local_check"
 * with the int "status" (0 none, 1 connected without Wi-Fi, 2 Wi-Fi), which ConnectionService reads
 * to stop a cast when the Wi-Fi is gone.
 */
public class NetworkService extends Service {
    public static final String ACTION_NET_CHECK = "net_connectivity_local_check";
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OTHER = 1;
    public static final int STATUS_WIFI = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int status = AppLog.isWifiConnected(this) ? STATUS_WIFI
                : AppLog.isInternetAvailable(this) ? STATUS_OTHER : STATUS_NONE;
        AppLog.log("castnet12345_", "network status " + status);
        Intent broadcast = new Intent(ACTION_NET_CHECK);
        broadcast.putExtra("status", status);
        sendBroadcast(broadcast);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Bound service around the shared DiscoveryManager. onStartCommand initializes the manager with
 * its default device types and pairing on. A client then binds, reaches the service through
 * LocalBinder, sets a listener, and calls startSearch and stopSearch to register that listener and
 * run or halt discovery. onDestroy unregisters the listener.
 */
package com.tv.casting.lg.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

public final class CastDeviceSearchServices extends Service {
    private final LocalBinder binder = new LocalBinder();

    private DiscoveryManagerListener listener;

    /**
     * Returns the service object itself, so a client in the same process calls its methods
     * directly.
     */
    public final class LocalBinder extends Binder {
        public CastDeviceSearchServices getService() {
            return CastDeviceSearchServices.this;
        }
    }

    /**
     * setListener must run first, or the field's current value, possibly null, is what gets
     * registered. Each call registers it again; stopSearch and onDestroy remove it.
     */
    public final void startSearch() {
        DiscoveryManager.getInstance().addListener(listener);
        DiscoveryManager.getInstance().start();
    }

    public final void stopSearch() {
        DiscoveryManager.getInstance().removeListener(listener);
        DiscoveryManager.getInstance().stop();
    }

    public final void setListener(DiscoveryManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        AppLog.log("servicelifecycle123_onCreate", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DiscoveryManager.getInstance().removeListener(listener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup happens here rather than in onCreate, so it repeats on each start request.
        // START_STICKY asks the system to restart the service after it is killed.
        DiscoveryManager.init(getApplicationContext());
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        return START_STICKY;
    }
}

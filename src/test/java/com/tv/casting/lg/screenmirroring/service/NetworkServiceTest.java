/*
 * Checks the network check chain: NetJobService.onStartJob starts NetworkService, which broadcasts
 * "net_connectivity_local_check" with an int "status" of 2 when the active network is connected
 * Wi-Fi and 0 when there is no active network. The test sets the shadowed ConnectivityManager's
 * active network, runs the job and the service it started through runJob, and collects each status
 * in order.
 */
package com.tv.casting.lg.screenmirroring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastsWifiOrNot() {
        // A plain ArrayList is enough, because the receiver runs when the main looper is idled on
        // the test thread.
        List<Integer> statuses = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast without a "status" extra.
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("net_connectivity_local_check"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected network of TYPE_WIFI, which is reported as status 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        runJob();
        // No active network at all, which is reported as status 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        runJob();

        // One broadcast per run, in order: Wi-Fi, then none.
        assertEquals(List.of(2, 0), statuses);
    }

    /** The job starts NetworkService; the service is run with the intent the job sent. */
    private void runJob() {
        // onStartJob returning false means the job's work is finished when it returns; a null
        // JobParameters works here because this path does not read it.
        assertFalse("the job's work is over when it returns", Robolectric.buildService(NetJobService.class).create().get().onStartJob(null));
        // The intent the job passed to startService, so NetworkService runs with exactly what the
        // job sent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NetworkService.class, started).create().startCommand(0, 1);
        // Delivers the broadcast that the service sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

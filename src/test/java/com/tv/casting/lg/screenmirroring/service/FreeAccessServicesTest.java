/*
 * Checks the free-access countdown service: with a stored reward end time 1.5 seconds ahead, it
 * broadcasts ACTION_FREE_ACCESS_TIME carrying the remaining milliseconds in the "Time" extra, ends
 * with 0, resets the stored reward time to 0 and then sends nothing more. A receiver registered on
 * the application collects every "Time" value in order, and the test waits for the 0 before it
 * checks the first value and the count.
 */
package com.tv.casting.lg.screenmirroring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tv.casting.lg.screenmirroring.Waits;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AppPrefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FreeAccessServicesTest {
    /**
     * Shared app storage; setRewardTime holds the end of free access as epoch milliseconds.
     */
    private final AppPrefs storage = MyApplication.Companion.getInstance().getStorage();
    private ServiceController<FreeAccessServices> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void countsDownThenSendsZeroAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Long> times = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that came without a "Time" extra.
                times.add(intent.getLongExtra("Time", -1));
            }
        }, new IntentFilter(FreeAccessServices.ACTION_FREE_ACCESS_TIME));
        // Free access ends 1500 ms from now.
        storage.setRewardTime(System.currentTimeMillis() + 1500);

        // MainActivity starts it with startService.
        service = Robolectric.buildService(FreeAccessServices.class).create().startCommand(0, 1);

        // The service is started as MainActivity starts it, with startService; the wait ends at
        // the broadcast carrying 0.
        Waits.until(() -> times.contains(0L));
        long first = times.get(0);
        // The first broadcast already reports at most 500 of the 1500 ms, and still more than 0.
        assertTrue("remaining " + first, first > 0 && first <= 500);
        // Reaching zero also resets the stored end time to 0.
        assertEquals(0L, storage.getRewardTime());
        int sent = times.size();
        // A further 1.5 s plus a main-looper idle would run any tick still scheduled; the
        // unchanged count shows the countdown stopped at zero.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no ticks after expiry", sent, times.size());
    }
}

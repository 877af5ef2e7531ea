/*
 * Checks, under Robolectric, that the device search service reports a TV to its listener only once
 * the TV's local address is listed in the DiscoveryManager.TVS_PROPERTY system property, and that
 * a stopped search stops reporting to the listener it had. Each test starts a StandInTv on a local
 * port, starts and binds the service through started(), sets a listener that records each added
 * device's friendly name, and calls startSearch. The property is read while the search is running,
 * so listing the TV after the search has started is enough for it to appear. tearDown stops the
 * search, destroys the service and clears the property, then waits for Waits.castSdkIdle before
 * stopping the TV.
 */
package com.tv.casting.lg.screenmirroring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.tv.casting.lg.screenmirroring.Waits;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class CastDeviceSearchServicesTest {
    /**
     * Names reported by the first listener; a CopyOnWriteArrayList lets the test poll it with
     * Waits.until while the listener adds to it from whichever thread the search reports on.
     */
    private final List<String> found = new CopyOnWriteArrayList<>();
    private ServiceController<CastDeviceSearchServices> controller;
    private StandInTv tv;

    @After
    public void tearDown() {
        // The search is stopped before the service is destroyed, so no search is left running into
        // the next test.
        controller.get().stopSearch();
        controller.destroy();
        // Cleared so that the next test starts with no TV listed, whatever this test set.
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);
        // The TV is stopped only after Waits.castSdkIdle holds.
        Waits.until(Waits::castSdkIdle);
        tv.stop();
    }

    @Test
    public void reportsOnlyTheListedTv() throws Exception {
        // The TV's port is read back with getPort below rather than fixed here.
        tv = StandInTv.start(0, "Living room TV", null, 60_000);
        // Cleared again so that a value left over from an earlier run cannot list the TV before
        // the check below.
        System.clearProperty(DiscoveryManager.TVS_PROPERTY);

        CastDeviceSearchServices service = started();
        service.setListener(listener(found));
        service.startSearch();

        // Gives the running search time to report, then runs anything posted to the main looper;
        // the list must still be empty, because the TV is up but not listed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing listed, nothing found: " + found, found.isEmpty());

        // Listing the TV while the search is already running is enough for it to be found, with no
        // new startSearch.
        System.setProperty(DiscoveryManager.TVS_PROPERTY, "127.0.0.1:" + tv.getPort());
        Waits.until(() -> !found.isEmpty());
        // Exactly one entry: the TV is reported once, not once per search pass.
        assertEquals(List.of("Living room TV"), found);
    }

    @Test
    public void aStoppedSearchNoLongerReportsToItsListener() throws Exception {
        tv = StandInTv.start(0, "Living room TV", null, 60_000);
        System.setProperty(DiscoveryManager.TVS_PROPERTY, "127.0.0.1:" + tv.getPort());
        CastDeviceSearchServices service = started();
        service.setListener(listener(found));
        service.startSearch();
        // The first listener must have seen the TV before the search is stopped, so that its list
        // can be checked for growth later.
        Waits.until(() -> !found.isEmpty());
        service.stopSearch();

        // A new search (another screen's listener) reports the TV again, to its own listener only.
        List<String> again = new CopyOnWriteArrayList<>();
        service.setListener(listener(again));
        service.startSearch();
        Waits.until(() -> !again.isEmpty());
        // The first list still holds its single entry, so the restarted search reported only to
        // the new listener.
        assertEquals(List.of("Living room TV"), found);
    }

    /** As MainActivity: start the service and bind it; the listener is set and the search run through the binder. */
    private CastDeviceSearchServices started() {
        // The service is first created and started as a started service, then bound through
        // onBind, whose LocalBinder hands back the same service instance the controller holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CastDeviceSearchServices.class);
        controller = Robolectric.buildService(CastDeviceSearchServices.class, intent).create().startCommand(0, 1);
        return ((CastDeviceSearchServices.LocalBinder) controller.get().onBind(intent)).getService();
    }

    /**
     * Records only onDeviceAdded; updates, removals and failures are ignored, so a TV that is seen
     * again and only updated adds no second entry.
     */
    private static DiscoveryManagerListener listener(List<String> found) {
        return new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                found.add(device.getFriendlyName());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            }
        };
    }
}

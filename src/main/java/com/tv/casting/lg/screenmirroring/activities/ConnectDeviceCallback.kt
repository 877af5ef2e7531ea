/*
 * Connects to the chosen device once an ad closes, attaching the shared device listener first so
 * it sees the connection events.
 */
package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.device.ConnectableDevice
import com.tv.casting.lg.screenmirroring.utils.AdManager

class ConnectDeviceCallback(private val device: ConnectableDevice) : AdManager.Companion.OnAdClosedListener {
    override fun onAdClosed() {
        device.addListener(MainActivity.deviceListener)
        device.connect()
    }
}

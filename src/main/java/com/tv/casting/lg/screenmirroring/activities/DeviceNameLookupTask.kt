/*
 * Looks up, in the background, the saved record whose IP address matches the connected device. If
 * one exists, its stored name is shown in the connected-device label; with no match the label is
 * left unchanged.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.os.AsyncTask
import android.widget.TextView
import com.tv.casting.lg.screenmirroring.utils.AppState
import database.DeviceManager
import model.DeviceModel
import ui.ViewIds

class DeviceNameLookupTask : AsyncTask<Void?, Void?, Void?>() {
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on the
     * main thread.
     */
    private var device: DeviceModel? = null
    override fun doInBackground(vararg voids: Void?): Void? {
        // AppState.device must be set when the task runs.
        device = DeviceManager.with(MainActivity.mContext)
            .getDeviceByIp(AppState.device!!.ipAddress)
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        if (device != null) {
            (MainActivity.mContext as MainActivity).findViewById<TextView>(ViewIds.connectedDeviceName)?.let {
                it.text = device?.name
            }
        }
    }
}

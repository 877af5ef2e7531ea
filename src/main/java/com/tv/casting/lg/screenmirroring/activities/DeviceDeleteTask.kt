/*
 * Deletes a saved device off the main thread and reloads every saved device into the activity's
 * deviceList. Then, on the main thread, it shows either the saved-devices title or the empty-state
 * layout, depending on whether any devices remain.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.os.AsyncTask
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import database.DeviceManager
import model.DeviceModel
import ui.ViewIds

class DeviceDeleteTask(
    val device: DeviceModel,
    val activity: MainActivity
) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg voids: Void?): Void? {
        DeviceManager.with(MainActivity.mContext)
            .deleteDevice(device)
        // The list is read after the delete, so the emptiness check in onPostExecute already
        // excludes the removed device.
        activity.deviceList = DeviceManager.with(MainActivity.mContext)
            .allDevices
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        if (activity.deviceList.isEmpty()) {
            activity.findViewById<TextView>(ViewIds.savedDevicesTitle)?.let { it.visibility = View.GONE }
            activity.findViewById<LinearLayout>(ViewIds.emptyDeviceLayout)!!.let { it.visibility = View.VISIBLE }
        } else {
            activity.findViewById<TextView>(ViewIds.savedDevicesTitle)?.let { it.visibility = View.VISIBLE }
            activity.findViewById<LinearLayout>(ViewIds.emptyDeviceLayout)?.let { it.visibility = View.GONE }
        }
    }
}

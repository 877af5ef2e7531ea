/*
 * Renames a saved device in the background. It fetches the stored record matching the given
 * device, sets the new name, writes the record back and refreshes the activity's deviceList; no
 * views are touched here.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.os.AsyncTask
import com.tv.casting.lg.screenmirroring.utils.AppLog
import database.DeviceManager
import model.DeviceModel

class DeviceNameUpdateTask(
    val device: DeviceModel?,
    val name: String?,
    private val activity: MainActivity
) :
    AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg voids: Void?): Void? {
        val savedDevice = DeviceManager.with(MainActivity.mContext).getDevice(device)
        savedDevice?.name = name
        DeviceManager.with(MainActivity.mContext).updateDevice(savedDevice)
        activity.deviceList = DeviceManager.with(MainActivity.mContext).allDevices
        AppLog.log(MainActivity.logTag,"doInBackground Device: ${activity.deviceList.size}")
        return null
    }
}

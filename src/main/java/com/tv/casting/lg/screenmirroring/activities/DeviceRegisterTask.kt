/*
 * Saves a device in the background, replacing the stored record when getDevice finds a match and
 * inserting it otherwise. Afterwards, on the main thread, the activity reloads its device list,
 * but only if the device list layout exists and is visible.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.os.AsyncTask
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tv.casting.lg.screenmirroring.utils.AppLog
import database.DeviceManager
import model.DeviceModel
import ui.ViewIds

class DeviceRegisterTask(val device: DeviceModel) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg voids: Void?): Void? {
        if (DeviceManager.with(MainActivity.mContext)
                .getDevice(device) != null
        ) {
            DeviceManager.with(MainActivity.mContext)
                .replaceDevice(device)
        } else {
            DeviceManager.with(MainActivity.mContext).insertDevice(device)
        }
        // The list is fetched only to log its size; it is not given to the activity, which reloads
        // it itself in onPostExecute.
        val deviceList = DeviceManager.with(MainActivity.mContext).allDevices
        AppLog.log(MainActivity.logTag,"doInBackground Device: ${deviceList.size}")
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        val deviceListLayout: ConstraintLayout? = (MainActivity.mContext as MainActivity).findViewById(ViewIds.deviceListLayout)
        if (deviceListLayout != null) {
            // A hidden or missing layout skips loadDeviceList.
            if (deviceListLayout.visibility == View.VISIBLE) (MainActivity.mContext as MainActivity).loadDeviceList()
        }
    }
}

/*
 * Reacts to a TV command response. On success it hides the idle image and shows the active one; on
 * error it only logs, leaving both images as they were.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.view.View
import android.widget.ImageView
import com.castsdk.service.capability.listeners.ResponseListener
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.lg.screenmirroring.utils.AppLog
import ui.ViewIds

class ImageToggleListener(private val activity: MainActivity) : ResponseListener<Any?> {
    override fun onError(error: ServiceCommandError?) {
        AppLog.log(MainActivity.logTag,"onSuccess: ${error?.message}")
    }

    override fun onSuccess(response: Any?) {
        AppLog.log(MainActivity.logTag,"onSuccess: $response")
        // A view that findViewById cannot find is skipped.
        activity.findViewById<ImageView>(ViewIds.imageIdle)?.let { it.visibility = View.GONE }
        activity.findViewById<ImageView>(ViewIds.imageActive)?.let { it.visibility = View.VISIBLE }

    }
}

/*
 * Logs the result of a media launch on the TV, the launch object on success or the error message
 * on failure; no state is changed.
 */
package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.service.capability.MediaPlayer
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.lg.screenmirroring.utils.AppLog

class LaunchResultLogger : MediaPlayer.LaunchListener {
    override fun onSuccess(launcher: MediaPlayer.MediaLaunchObject) {
        AppLog.log(MainActivity.logTag,"onSuccess : $launcher")
    }

    override fun onError(error: ServiceCommandError) {
        AppLog.log(MainActivity.logTag,"onError:${error.message}")
    }
}

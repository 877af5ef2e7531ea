/*
 * Receives the TV's installed-app list from the Launcher capability and replaces the shared
 * AppState.appInfoArrayList with it, so readers see only the latest fetch. Errors are only logged
 * and leave the previous list intact.
 */
package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.core.AppInfo
import com.castsdk.service.capability.Launcher
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.lg.screenmirroring.utils.AppLog
import com.tv.casting.lg.screenmirroring.utils.AppState

class AppListFetchListener : Launcher.AppListListener {

    override fun onSuccess(appInfoList: List<AppInfo>) {
        AppLog.log(MainActivity.logTag,"onSuccess AppList : ${appInfoList.size}")
        if (AppState.appInfoArrayList.isNotEmpty()) {
            AppState.appInfoArrayList.clear()
        }
        AppState.appInfoArrayList.addAll(appInfoList)
    }

    override fun onError(error: ServiceCommandError?) {
        AppLog.log(MainActivity.logTag,"onError applist: ${error?.message}")
    }
}

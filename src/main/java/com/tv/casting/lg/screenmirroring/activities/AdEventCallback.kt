/*
 * Handles the result of a rewarded ad started from a device sheet key press. Both earned and
 * failed outcomes reset the key-click count in AppState and in storage. An earned reward stores an
 * expiry time of now plus the free-access minutes and refreshes the timer. A failure sets that
 * time to 0 and loads another rewarded ad. Then, if online with a connected device, the held view
 * goes back to the sheet's handleKeyClick; otherwise a no-internet or reconnect dialog is shown.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.view.View
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import com.tv.casting.lg.screenmirroring.utils.AdManager
import com.tv.casting.lg.screenmirroring.utils.AppLog
import com.tv.casting.lg.screenmirroring.utils.AppState
import java.util.Calendar

/**
 * The view is kept so the same key can be passed to handleKeyClick once the ad finishes; it may be
 * null.
 */
class AdEventCallback(private val sheet: MainActivity.DeviceSheetHolder, val view: View?) : AdManager.Companion.RewardCallback {
    override fun onRewardEarned() {
        AppState.keyClickCount = 0;
        MyApplication.getInstance()?.getStorage()?.count = AppState.keyClickCount
        val currentTime = Calendar.getInstance()
        AppLog.log(MainActivity.logTag, "dismissAds currentTime: ${currentTime.timeInMillis}")
        val minutesToAdd: Int = AppLog.freeAccessMinutes
        // With freeAccessMinutes of 5 and a current time of 1,000,000 ms, the stored rewardTime
        // becomes 1,300,000 ms.
        currentTime.add(Calendar.MINUTE, minutesToAdd)
        AppLog.log(MainActivity.logTag, "dismissAds add 2 minute: ${currentTime.timeInMillis}")
        MyApplication.getInstance()?.getStorage()?.rewardTime  = currentTime.timeInMillis
        (MainActivity.mContext as MainActivity).updateFreeAccessTimer()
        // Offline, no key is sent. The no-internet dialog follows instead.
        if (!AppLog.isInternetAvailable(sheet.requireActivity())) {
            (MainActivity.mContext as MainActivity).showNoInternetDialogDelayed()
        } else {
            // A null device fails this check and gets the connection dialog instead of the key.
            if (AppState.device?.isConnected == true) {
                sheet.handleKeyClick(view)
            } else {
                MainActivity.dialogManager?.showConnectionDialog(
                    sheet.requireActivity(),
                    sheet.resources.getString(R.string.str_remote_connection_issue_msg),
                    ReconnectOnConfirmAlt()
                )
            }
        }
    }

    override fun onRewardFailed() {
        AppState.keyClickCount = 0;
        MyApplication.getInstance()?.getStorage()?.count = AppState.keyClickCount
        AppLog.log(MainActivity.logTag,"failedToLoad: ")
        // Zero marks no active free-access window, and the timer is not refreshed on this path.
        MyApplication.getInstance()?.getStorage()?.rewardTime  = 0L
        if (!AppLog.isInternetAvailable(sheet.requireActivity())) {
            (MainActivity.mContext as MainActivity).showNoInternetDialogDelayed()
        } else {
            if (AppState.device?.isConnected == true) {
                sheet.handleKeyClick(view)
            } else {
                MainActivity.dialogManager?.showConnectionDialog(
                    sheet.requireActivity(),
                    sheet.resources.getString(R.string.str_remote_connection_issue_msg),
                    ReconnectOnConfirm()
                )
            }
        }
        // This runs on every failure, whatever the network or device state.
        AdManager.Companion.loadRewardedAd(sheet.requireActivity())
    }

    override fun onRewardDismissed() {
    }
}

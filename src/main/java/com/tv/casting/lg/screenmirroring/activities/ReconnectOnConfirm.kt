/*
 * Bottom-sheet listener whose primary action does nothing and whose secondary action opens
 * MainActivity's device selector to reconnect.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

class ReconnectOnConfirm : DialogHelper.BottomSheetListener {
    override fun onPrimary(dialog: Dialog?) {}
    override fun onSecondary(dialog: Dialog?) {
        (MainActivity.mContext as MainActivity).showDeviceSelector()
    }
}

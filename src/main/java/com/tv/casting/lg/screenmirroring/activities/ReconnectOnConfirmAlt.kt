package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogManager

/**
 * The primary action is a no-op. The secondary action reopens the device selector.
 */
class ReconnectOnConfirmAlt : DialogManager.BottomSheetListener {
        override fun onPrimary(dialog: Dialog?) {}
        override fun onSecondary(dialog: Dialog?) {
            (MainActivity.mContext as MainActivity).showDeviceSelector()
        }
    }

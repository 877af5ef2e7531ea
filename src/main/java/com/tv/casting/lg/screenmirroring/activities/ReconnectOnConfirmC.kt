package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

/**
 * Primary does nothing. Secondary sends the user back to the device selector.
 */
class ReconnectOnConfirmC : DialogHelper.BottomSheetListener {
            override fun onPrimary(dialog: Dialog?) {}
            override fun onSecondary(dialog: Dialog?) {
            (MainActivity.mContext as MainActivity).showDeviceSelector()
        }
    }

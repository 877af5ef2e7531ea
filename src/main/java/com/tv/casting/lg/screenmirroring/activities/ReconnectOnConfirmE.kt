package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogManager

/**
 * Only the secondary action acts, by reopening the device selector. Primary is a no-op.
 */
class ReconnectOnConfirmE : DialogManager.BottomSheetListener {
                        override fun onPrimary(dialog: Dialog?) {}
                        override fun onSecondary(dialog: Dialog?) {
                (MainActivity.mContext as MainActivity).showDeviceSelector()
            }
        }

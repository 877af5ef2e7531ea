package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

/**
 * Only the secondary action acts, by reopening the device selector. Primary is a no-op.
 */
class ReconnectOnConfirmE : DialogHelper.BottomSheetListener {
                        override fun onPrimary(dialog: Dialog?) {}
                        override fun onSecondary(dialog: Dialog?) {
                (MainActivity.mContext as MainActivity).showDeviceSelector()
            }
        }

package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

/**
 * The primary action is ignored. The secondary action shows the device selector again.
 */
class ReconnectOnConfirmD : DialogHelper.BottomSheetListener {
                override fun onPrimary(dialog: Dialog?) {}
                override fun onSecondary(dialog: Dialog?) {
                    (MainActivity.mContext as MainActivity).showDeviceSelector()
                }
            }

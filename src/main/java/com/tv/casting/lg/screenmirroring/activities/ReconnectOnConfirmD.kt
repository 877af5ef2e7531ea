package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogManager

/**
 * The primary action is ignored. The secondary action shows the device selector again.
 */
class ReconnectOnConfirmD : DialogManager.BottomSheetListener {
                override fun onPrimary(dialog: Dialog?) {}
                override fun onSecondary(dialog: Dialog?) {
                    (MainActivity.mContext as MainActivity).showDeviceSelector()
                }
            }

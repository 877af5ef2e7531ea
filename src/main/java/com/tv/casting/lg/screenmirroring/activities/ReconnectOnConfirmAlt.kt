/*
 * Same behaviour as ReconnectOnConfirm: the primary action is ignored and the secondary action
 * opens MainActivity's device selector.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

class ReconnectOnConfirmAlt : DialogHelper.BottomSheetListener {
        override fun onPrimary(dialog: Dialog?) {}
        override fun onSecondary(dialog: Dialog?) {
            (MainActivity.mContext as MainActivity).showDeviceSelector()
        }
    }

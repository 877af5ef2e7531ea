package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

/**
 * Exit choices for the dialog shown when backing out of SelecsanActivity.
 */
class ExitDialogCallback (private val activity: SelecsanActivity) : DialogHelper.ExitListener {
    override fun onNo(dialog: Dialog?) {
        dialog?.dismiss()
    }

    override fun onYes(dialog: Dialog?) {
        // Finishes this activity and all below it in the task.
        activity.finishAffinity()
    }
}

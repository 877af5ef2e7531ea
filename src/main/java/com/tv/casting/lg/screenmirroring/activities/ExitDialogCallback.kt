package com.tv.casting.lg.screenmirroring.activities

import android.app.Activity
import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

/**
 * Exit choices for the dialog shown when backing out of MainActivity or SelecsanActivity.
 */
class ExitDialogCallback(private val activity: Activity) : DialogHelper.ExitListener {
    override fun onNo(dialog: Dialog?) {
        dialog?.dismiss()
    }

    /**
     * Closes this activity and those below it sharing its task affinity.
     */
    override fun onYes(dialog: Dialog?) {
        activity.finishAffinity()
    }
}

package com.tv.casting.lg.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.lg.screenmirroring.utils.DialogHelper

class ExitDialogCallback(private val activity: MainActivity) : DialogHelper.ExitListener {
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

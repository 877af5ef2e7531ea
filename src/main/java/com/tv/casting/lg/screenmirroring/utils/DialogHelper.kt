/*
 * Builds and shows themed Android dialogs for sorting, exit confirmation, device and Wi-Fi
 * disconnection, connection prompts and rewards, each wiring its buttons to a small listener
 * interface. Every show method works the same way: it dismisses whatever dialog is showing,
 * creates a new one in the shared companion field, inflates a layout, sets up its buttons, sizes
 * the window and shows it. Because that field lives in the companion, all DialogHelper instances
 * share it, so at most one of these dialogs is tracked at a time. Touch listeners move a selected
 * highlight between buttons and return false, so the click handlers still run afterwards.
 */
package com.tv.casting.lg.screenmirroring.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import java.io.UnsupportedEncodingException

/**
 * The constructor context is used only by the Wi-Fi dialog; the other show methods build from the
 * context they are given.
 */
class DialogHelper(mContext: Context) {

    private var context: Context = mContext

    companion object {
        /**
         * Shared by every instance and every show method; each method replaces it, and click
         * handlers read it when the click happens, so they dismiss and report whatever dialog it
         * holds at that moment.
         */
        private var currentDialog: Dialog? = null
    }

    // Sort Dialog
    fun showSortDialog(
        context: Context?,
        fileType: Int,
        sortListener: SortListener?
    ) {
        // Dismissing first keeps an older dialog from staying on screen once the field no longer
        // points to it.
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }

        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        // A null context leaves currentDialog null, and nothing new appears.
        if (currentDialog == null) return
        currentDialog?.setContentView(R.layout.dialog_sort_by)

        // These non-null casts throw if the dialog_sort_by layout lacks any of these ids.
        val radioDateOld = currentDialog?.findViewById<View>(R.id.radio_date) as RadioButton
        val radioDateNew = currentDialog?.findViewById<View>(R.id.radio_date_desc) as RadioButton
        val radioName = currentDialog?.findViewById<View>(R.id.radio_name) as RadioButton
        val btnCancel = currentDialog?.findViewById<View>(R.id.btnCancel) as FrameLayout

        // The Cancel button carries the selected highlight from the start.
        btnCancel.setSelected(true)

        //Sort Setting
        val sortSetting = MyApplication.getInstance()?.getStorage()
        // The file type picks which stored sort setting is read. For example, fileType 2 reads
        // imageSortingType, and if that holds 3, the newest-first button starts checked. Any
        // fileType outside 1 to 4 gives null, and no option is pre-checked.
        val currentSort = when (fileType) {
            1 -> sortSetting?.videoSortingType
            2 -> sortSetting?.imageSortingType
            3 -> sortSetting?.audioSortingType
            4 -> sortSetting?.documentSortingType
            else -> null
        }

        // 1 = name, 2 = date (oldest first), 3 = date (newest first)
        when (currentSort) {
            1 -> {
                radioName.isChecked = true
                radioDateOld.isChecked = false
                radioDateNew.isChecked = false
            }
            3 -> {
                radioName.isChecked = false
                radioDateOld.isChecked = false
                radioDateNew.isChecked = true
            }
            2 -> {
                radioDateOld.isChecked = true
                radioDateNew.isChecked = false
                radioName.isChecked = false
            }
            else -> {
            }
        }

        // Each sort option calls the listener with the still-open dialog first and dismisses it
        // afterwards.
        radioDateNew.setOnClickListener {
            radioDateNew.isChecked = true
            radioDateOld.isChecked = false
            radioName.isChecked = false
            sortListener?.onSortByDateDesc(currentDialog)
            currentDialog?.dismiss()
        }

        radioDateOld.setOnClickListener {
            radioDateOld.isChecked = true
            radioName.isChecked = false
            sortListener?.onSortByDate(currentDialog)
            currentDialog?.dismiss()
        }

        radioName.setOnClickListener {
            radioDateOld.isChecked = false
            radioName.isChecked = true
            sortListener?.onSortByName(currentDialog)
            currentDialog?.dismiss()

        }

        // Cancel Button
        btnCancel.setOnClickListener {
            currentDialog?.dismiss()
        }

        // The window is sized after setContentView: full width, with height fitted to the content.
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        currentDialog?.show()
    }

    // Exit Dialog
    @SuppressLint("ClickableViewAccessibility")
    fun showExitDialog(mContext: Context, exitListener: ExitListener?) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(mContext, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_exit)
        // Back presses and touches outside do not close this dialog, so only Yes or No dismisses
        // it.
        currentDialog?.setCancelable(false)


        val txtYes = currentDialog?.findViewById<View>(R.id.dialogYes) as FrameLayout
        val txtNo = currentDialog?.findViewById<View>(R.id.dialogNo) as FrameLayout

        txtYes.isSelected = false
        // No starts highlighted, so the safer choice is selected by default.
        txtNo.isSelected = true

        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the highlight moves.
        txtYes.setOnTouchListener { v, _ ->
            txtYes.isSelected = true
            txtNo.isSelected = false
            false
        }

        txtNo.setOnTouchListener { v, _ ->
            txtYes.isSelected = false
            txtNo.isSelected = true
            false
        }

        txtYes.setOnClickListener {
            txtYes.isSelected = true
            txtNo.isSelected = false
            // Here the dialog is dismissed before the listener runs, so onYes and onNo receive a
            // dialog that is already closed.
            currentDialog?.dismiss()
            exitListener?.onYes(currentDialog)
        }

        txtNo.setOnClickListener {
            txtYes.isSelected = false
            txtNo.isSelected = true
            currentDialog?.dismiss()
            exitListener?.onNo(currentDialog)
        }


        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }


    // Device Disconnected Dialog
    fun showDisconnectedDialog(
        context: Context?,
        disconnectListener: DisconnectListener?
    ) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        // A null context leaves currentDialog null; every following safe call then does nothing,
        // and the method returns without showing anything.
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_device_disconnected)
        currentDialog?.setCancelable(false)

        val txtYes = currentDialog?.findViewById<FrameLayout>(R.id.btnYes)
        val txtNo = currentDialog?.findViewById<FrameLayout>(R.id.btnNo)

        // The Yes button starts highlighted; touching either button moves the highlight to it
        // before its click runs.
        txtYes?.isSelected = true
        txtNo?.isSelected = false


        // Inside this lambda txtYes is already known to be non-null, while txtNo still needs a
        // safe call.
        txtYes?.setOnTouchListener { v, _ ->
            txtYes.isSelected = true
            txtNo?.isSelected = false
            false
        }

        txtNo?.setOnTouchListener { v, _ ->
            txtYes?.isSelected = false
            txtNo.isSelected = true
            false
        }

        txtNo?.setOnClickListener {
            currentDialog?.dismiss()
            disconnectListener?.onNo(currentDialog)
        }

        txtYes?.setOnClickListener {
            currentDialog?.dismiss()
            // Only UnsupportedEncodingException thrown by onYes is caught and printed; any other
            // exception from the listener still propagates.
            try {
                disconnectListener?.onYes(currentDialog)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,  // Full width
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }

    // Device Wifi Disconnected Dialog
    fun showWifiDisconnectedDialog(context: Context, wifiDisconnectListener: WifiDisconnectListener?): Dialog? {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }

        // This builds from the context stored at construction, not from the context parameter.
        currentDialog = Dialog(this.context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_device_wifidisconnected)
        currentDialog?.setCancelable(false)

        // Set the animation views in dialog
        val animationView = currentDialog?.findViewById<LottieAnimationView>(R.id.animationView)

        animationView?.addAnimatorUpdateListener { animation ->
        }
        // The Lottie animation starts as soon as the dialog is built and runs until a button stops
        // it.
        animationView?.playAnimation()

        val btnCancel = currentDialog?.findViewById<View>(R.id.btnCancel) as FrameLayout
        val txtSettings = currentDialog?.findViewById<View>(R.id.dialogTextGoToSettings) as FrameLayout

        btnCancel.isSelected = false
        txtSettings.isSelected = true

        btnCancel.setOnTouchListener { v, _ ->
            btnCancel.isSelected = true
            txtSettings.isSelected = false
            false
        }

        txtSettings.setOnTouchListener { v, _ ->
            btnCancel.isSelected = false
            txtSettings.isSelected = true
            false
        }

        // Cancel only stops the animation and closes the dialog; no listener is notified.
        btnCancel.setOnClickListener {
            btnCancel.isSelected = true
            txtSettings.isSelected = false
            // The animation is cancelled only while it is still running, before the dialog closes.
            if (animationView != null && animationView.isAnimating) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
        }

        txtSettings.setOnClickListener {
            btnCancel.isSelected = false
            txtSettings.isSelected = true
            if (animationView != null && animationView.isAnimating) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
            // The listener runs after dismissal and receives the closed dialog.
            wifiDisconnectListener?.onGoToSettings(currentDialog)
        }

        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
        // Returning the dialog lets the caller keep a handle on it, for example to dismiss it
        // later.
        return currentDialog
    }

    // Connection Dialog
    fun showConnectionDialog(
        context: Context,
        msg: String,
        openBottomSheetListener: BottomSheetListener
    ) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.device_connection_dialog)
        currentDialog?.setCancelable(false)
        //Initialiaze
        val txtMessage = currentDialog?.findViewById<TextView>(R.id.txtMessage)
        val cancel = currentDialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val search = currentDialog?.findViewById<FrameLayout>(R.id.btnSearchDevice)

        // The caller supplies the message text shown above the two buttons.
        txtMessage?.setText(msg)
        cancel.makeTextBold()
        search.makeTextBold()
        cancel?.setSelected(false)
        // Search starts highlighted, and touching or clicking either button moves the highlight to
        // it.
        search?.setSelected(true)
        cancel?.setOnTouchListener { v, _ ->
            if (search != null) {
                search.isSelected = false
            }
            cancel.isSelected = true
         false
        }
        search?.setOnTouchListener { v, _ ->
            if (cancel != null) {
                cancel.isSelected = false
            }
            search.isSelected = true
         false
        }
        cancel?.setOnClickListener {
            if (search != null) {
                search.isSelected = false
            }
            cancel.isSelected = true
            currentDialog?.dismiss()
            // runCatching swallows any exception from the listener, so a failing callback never
            // escapes the click handler.
            runCatching {
                openBottomSheetListener.onPrimary(currentDialog)
            }
        }
        search?.setOnClickListener {
            if (cancel != null) {
                cancel.isSelected = false
            }
            search.isSelected = true
            currentDialog?.dismiss()
            runCatching {
                openBottomSheetListener.onSecondary(currentDialog)
            }
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,  // Full width
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }
    /**
     * Shows a non-cancelable rewards prompt whose only wired control is Watch Now.
     */
    fun showRewardsDialog(
        context: Context?,
        rewardsListener: RewardsListener?
    ) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }

        // As in the sort dialog, a null context returns early and nothing is shown.
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        // A null context leaves currentDialog null, and nothing new appears.
        if (currentDialog == null) return
        currentDialog?.setContentView(R.layout.dialog_rewards)
        currentDialog?.setCancelable(false)

        // The cast throws if dialog_rewards has no view with this id.
        val btnWatchNow = currentDialog?.findViewById<View>(R.id.dialogWatchNowBtn) as FrameLayout
        btnWatchNow.isSelected = true

        btnWatchNow.setOnClickListener {
            currentDialog?.dismiss()
            // The dialog is already dismissed when onWatchNow receives it.
            rewardsListener?.onWatchNow(currentDialog)  // Pass the dialog here
        }

        // Full width, with height fitted to the content, matching the sort dialog rather than the
        // full-screen ones.
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        currentDialog?.show()
    }

    /**
     * Callbacks for the three sort choices; each one is called before the dialog is dismissed.
     */
    interface SortListener {
        fun onSortByName(dialog: Dialog?)
        fun onSortByDateDesc(dialog: Dialog?)
        fun onSortByDate(dialog: Dialog?)

    }

    /**
     * Exit choices; both are called after the dialog is dismissed.
     */
    interface ExitListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)

    }

    /**
     * Disconnect choices; onYes is wrapped so that an UnsupportedEncodingException it throws is
     * only printed.
     */
    interface DisconnectListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }

    /**
     * Called once the Wi-Fi dialog has closed through its settings button.
     */
    interface WifiDisconnectListener {
        fun onGoToSettings(dialog: Dialog?)
    }

    /**
     * Used by the connection dialog: onPrimary for Cancel and onSecondary for Search, with
     * exceptions from either swallowed.
     */
    interface BottomSheetListener {
        fun onPrimary(dialog: Dialog?)
        fun onSecondary(dialog: Dialog?)
    }

    /**
     * Called once the rewards dialog has closed through Watch Now.
     */
    interface RewardsListener {
        fun onWatchNow(dialog: Dialog?)
    }

}

/*
 * Drives the home screen of a TV remote app. It finds TVs through a bound search service, connects
 * to one after an interstitial ad, saves it to a local device list, and lets the user power it,
 * type text or press number keys on it. Most connection state is static in the companion object:
 * mContext points at the live activity, discoveredDevices collects search results, and
 * AppState.device holds the chosen TV, so companion functions and nested classes cast mContext
 * back to MainActivity. A connection normally runs startSearch, onServiceConnected, updateTVList,
 * the DeviceBottomSheet list, connectDevice, ConnectAfterAdListener and
 * deviceListener.onDeviceReady, which stores, saves and displays the TV.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.DeviceAdapter
import app.ui.adapter.DiscoveredDeviceAdapter
import adapters.HomePagerAdapter
import app.ui.adapter.PopupMenuAdapter
import com.airbnb.lottie.LottieAnimationView
import com.castsdk.core.AppInfo
import com.castsdk.core.MediaInfo
import com.castsdk.core.TextInputStatusInfo
import com.castsdk.device.ConnectableDevice
import com.castsdk.device.ConnectableDeviceListener
import com.castsdk.discovery.DiscoveryManager
import com.castsdk.discovery.DiscoveryManagerListener
import com.castsdk.service.DeviceService
import com.castsdk.service.capability.KeyControl
import com.castsdk.service.capability.Launcher
import com.castsdk.service.capability.MediaPlayer
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.capability.listeners.ResponseListener
import com.castsdk.service.command.ServiceCommandError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.microsoft.appcenter.analytics.Analytics
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices
import com.tv.casting.lg.screenmirroring.service.FreeAccessServices
import com.tv.casting.lg.screenmirroring.utils.AdManager
import com.tv.casting.lg.screenmirroring.utils.AppLog
import com.tv.casting.lg.screenmirroring.utils.AppState
import com.tv.casting.lg.screenmirroring.utils.DialogHelper
import com.tv.casting.lg.screenmirroring.views.ViewPagerNoSwipe
import database.DeviceManager
import effects.ViewEffects
import model.DeviceEvent
import model.DeviceModel
import models.FragmentKeyEvent
import adstyle.AdStyles
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import viewmodels.BottomSheetViewModel
import viewmodels.BottomSheetViewModelFactory
import java.text.ParseException
import java.util.regex.Pattern

class MainActivity : AppCompatActivity() {
    /**
     * Matches four dot-separated octets. Each octet is 0 to 199 written with up to three digits (a
     * leading 0 or 1 is allowed), 200 to 249, or 250 to 255. The expression has no anchors, so
     * surrounding text is accepted or rejected depending on whether a caller uses matches or find.
     */
    private val ipv4Regex = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}" +
            "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))"

    /**
     * Compiled once per activity instance, so the expression is not parsed again on each use.
     */
    private val ipv4Pattern = Pattern.compile(ipv4Regex)

    /**
     * Assigned in setupViewModel during onCreate and read by deviceListener.onDeviceReady through
     * mContext, so setupViewModel has to run before any connection completes.
     */
    lateinit var bottomSheetViewModel: BottomSheetViewModel

    /**
     * Replaced as a whole on a background thread by loadDeviceList, then handed to a new
     * DeviceAdapter on the main thread. It starts empty, so isNotEmpty checks are valid before the
     * first load.
     */
    var deviceList: List<DeviceModel> = ArrayList()

    private var popupWindow: PopupWindow? = null
    /**
     * onCreate overwrites this with the launching intent before whatExtra is read from it.
     */
    private var currentIntent: Intent? = intent

    private var vibrator: Vibrator? = null
    /**
     * The launching intent's "what" extra. The value "cast" makes onCreate open the pager on its
     * last page.
     */
    private var whatExtra: String? = null
    /**
     * One dialog slot shared by the text-input dialog and the custom-name dialog. Each opener
     * dismisses whatever is showing here before replacing it.
     */
    private var searchDialog: Dialog? = null
    private var deviceAdapter: DeviceAdapter? = null
    /**
     * The device picker currently shown, if any. Its dismissals are wrapped in runCatching, so an
     * exception from the fragment manager does not propagate.
     */
    private var deviceSheet: DeviceBottomSheet? = null
    /**
     * Keypad sheet, opened by a DeviceEvent that has showKeypad set and replaced on each new
     * request.
     */
    private var keypadSheet: DeviceSheetHolder? = null
    /**
     * Intent for FreeAccessServices, rebuilt on each updateFreeAccessTimer call while free access
     * lasts.
     */
    private var serviceIntent: Intent? = null

    lateinit var textInputControl: TextInputControl

    /**
     * Registered for Wi-Fi network-state broadcasts in onResume and unregistered in onPause, so it
     * listens only while the activity is in the foreground.
     */
    private val wifiReceiver: BroadcastReceiver = NetworkChangeReceiver()

    /**
     * Shared listener for connection-problem dialogs. The primary button does nothing; the
     * secondary one opens the device picker.
     */
    var dialogCallback: DialogHelper.BottomSheetListener = object : DialogHelper.BottomSheetListener {
        override fun onPrimary(dialog: Dialog?) {
            // Nothing to do when the message is dismissed
        }

        override fun onSecondary(dialog: Dialog?) {
            // Let the user pick a device
            showDeviceSelector()
        }
    }
        /**
         * Nested classes such as the power handlers can read this listener, but only this class
         * can replace it.
         */
        private set

    /**
     * Callbacks from the rows of the saved-device list, attached to each new DeviceAdapter by
     * loadDeviceList.
     */
    var itemListener: DeviceAdapter.DeviceActionListener = object : DeviceAdapter.DeviceActionListener {
        @SuppressLint("StaticFieldLeak")
        override fun onItemDeleted(device: DeviceModel?, position: Int) {
            // Deletes on a background thread, then reloads the list on the main thread in
            // onPostExecute so the removed row disappears. A null device skips the delete but
            // still reloads.
            object : AsyncTask<Void, Void, Void?>() {
                override fun doInBackground(vararg params: Void?): Void? {
                    if (device != null) {
                        DeviceManager.with(this@MainActivity).deleteDevice(device)
                    }
                    return null
                }

                override fun onPostExecute(result: Void?) {
                    super.onPostExecute(result)
                    loadDeviceList()
                }
            }.execute()
        }

        override fun onDisconnect(device: DeviceModel?, position: Int) {
            val current = AppState.device
            // Saved rows and live TVs are matched by friendly name here. A saved row for a
            // different TV leaves the current connection alone.
            if (current != null && current.friendlyName == device?.friendlyName) {
                val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
                text?.text = (mContext as MainActivity).resources.getString(R.string.str_device_not_connected)
                disconnectDevice(AppState.device)
            }
        }

        // Only refreshes the two power icons from the current connection state and closes the
        // picker. The chosen row and position are not used.
        override fun onItemSelected(device: DeviceModel, position: Int) {
            val current = AppState.device
            if (current != null && current.isConnected) {
                findViewById<ImageView>(R.id.imgConnected)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.imgConnected)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.GONE
            }
            runCatching { deviceSheet?.dismiss() }
        }

        override fun onConnect(device: DeviceModel, position: Int) {
            runCatching { deviceSheet?.dismiss() }
            // Links the saved row to a TV from the current search by IP. The first match is
            // connected and the method returns, so when no match is found the same-Wi-Fi hint is
            // shown instead.
            for (connectableDevice in discoveredDevices) {
                if (device.ip == connectableDevice.ipAddress) {
                    connectDevice(connectableDevice)
                    return
                }
            }
            AppLog.showToast(
                mContext as MainActivity,
                resources.getString(R.string.str_hint_make_sure_your_phone_and_tvs_are_connected_to_the_same_wifi_network)
            )
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onRemove(device: DeviceModel, position: Int) {
            runCatching { deviceSheet?.dismiss() }
            // Switches the adapter to remove mode and rebinds every row. With no adapter yet,
            // because nothing has been loaded, nothing happens.
            if (deviceAdapter != null) {
                deviceAdapter?.setRemoveMode(true)
                deviceAdapter?.notifyDataSetChanged()
            }
        }

        // Opens the rename menu anchored on the pressed view. ItemNoOp discards the chosen text,
        // because the rename itself happens inside showPopup.
        override fun onEditName(device: DeviceModel, position: Int, v: View) {
            // Options button clicked, show the rename menu
            runCatching { deviceSheet?.dismiss() }
            (mContext as MainActivity).showPopup(v, position, device, ItemNoOp())
        }
    }
        private set

    /**
     * Receives countdown broadcasts from FreeAccessServices. It is registered by
     * updateFreeAccessTimer and unregistered in onPause.
     */
    private val freeAccessReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleCountdownIntent(intent)
        }
    }

    // handle the name changed in the popup menu
    @SuppressLint("StaticFieldLeak")
    private fun renameDevice(device: DeviceModel, newName: String, position: Int) {
        // The model and its row are updated first, so the list shows the new name immediately,
        // before DeviceNameUpdateTask is started.
        device.name = newName
        deviceAdapter?.updateDevice(device, position)
        DeviceNameUpdateTask(device, newName, this).execute()
    }

    /**
     * Writes the given model back through DeviceManager on a background thread and reports nothing
     * when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeviceUpdateTask(
        private val deviceModel: DeviceModel,
        newName: String,
        private val activity: MainActivity
    ) : AsyncTask<Void, Void, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            DeviceManager.with(activity).updateDevice(deviceModel)
            return null
        }
    }

    private fun vibrate() {
        // Short 50 ms buzz as touch feedback. It does nothing until onCreate has set vibrator.
        vibrator?.vibrate(50L)
    }

    /**
     * Opened on every searchDialogEvent from bottomSheetViewModel. It sends the typed text to the
     * TV on the keyboard's search action or on the send button.
     */
    private fun showSearchDialog() {
        vibrate()
        if (searchDialog != null && searchDialog?.isShowing == true) {
            searchDialog?.dismiss()
        }
        searchDialog = mContext?.let { Dialog(it, R.style.ThemeDialog) }
        searchDialog?.setContentView(R.layout.dialog_for_search)
        searchDialog?.setCancelable(false)
        val deviceName = searchDialog?.findViewById<TextView>(R.id.edt_device_name)
        if (deviceName != null) {
            // The IME search key sends the text without closing the dialog. Returning true marks
            // the action as handled; other actions fall through to the default behaviour.
            deviceName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sendTextInput(deviceName.text.toString())
                    true
                } else {
                    false
                }
            }
        }
        val cancel = searchDialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val send = searchDialog?.findViewById<FrameLayout>(R.id.btnSend)
        send?.isSelected = true
        cancel?.isSelected = false
        // The touch listeners only move the highlight between the two buttons. Returning false
        // leaves each touch unconsumed, so the click listeners below still fire.
        cancel?.setOnTouchListener { _, _ ->
            send?.isSelected = false
            cancel.isSelected = true
            false
        }
        send?.setOnTouchListener { _, _ ->
            cancel?.isSelected = false
            send.isSelected = true
            false
        }
        cancel?.setOnClickListener {
            send?.isSelected = false
            cancel.isSelected = true
            searchDialog?.dismiss()
        }
        send?.setOnClickListener {
            cancel?.isSelected = false
            send.isSelected = true
            // The dialog stays open after sending so more text can follow. Only Cancel closes it.
            sendTextInput(deviceName?.text.toString())
        }
        // Stretches the dialog window to fill the screen in both directions. This is applied
        // before show.
        searchDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        searchDialog?.show()
    }

    @SuppressLint("InflateParams")
    private fun showPopup(anchorView: View?, position: Int, device: DeviceModel?, listener: ItemSelectListener?) {
        // Only one popup exists at a time. An open one is dismissed before the new one replaces it
        // in popupWindow.
        popupWindow?.dismiss()
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.layout_popup, null)

        val recyclerViewPopup = view.findViewById<View>(R.id.recycler_popup) as RecyclerView
        recyclerViewPopup.layoutManager = LinearLayoutManager(mContext)

        // Width comes from a dimension resource and height wraps the list. Passing focusable as
        // true lets the popup take focus, so the back key closes it.
        popupWindow = PopupWindow(
            view,
            resources.getDimension(R.dimen.popup_dialog_width).toInt(),
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        // Four preset room names plus a last entry that opens a free-text dialog. The adapter
        // callback compares the chosen text with the custom-name label to tell them apart.
        val menuList = ArrayList<String>()
        menuList.add(resources.getString(R.string.str_living_room))
        menuList.add(resources.getString(R.string.str_bed_room))
        menuList.add(resources.getString(R.string.str_kitchen))
        menuList.add(resources.getString(R.string.str_dining_room))
        menuList.add(resources.getString(R.string.str_custom_name))

        // Set up an adapter for this PopupMenu
        recyclerViewPopup.adapter = PopupMenuAdapter(mContext, menuList) { _, i ->
            // Determine which option was selected
            var clickText = menuList[i]
            if (device != null) {
                // A preset name is applied at once. The custom entry instead opens a dialog and
                // renames only when its OK button is pressed.
                if (clickText != resources.getString(R.string.str_custom_name)) {
                    clickText = menuList[i]
                    // rename device
                    renameDevice(device, clickText, position)
                } else {
                    if (searchDialog != null && searchDialog?.isShowing == true) {
                        searchDialog?.dismiss()
                    }
                    searchDialog = mContext?.let { Dialog(it, R.style.ThemeDialog) }
                    searchDialog?.setContentView(R.layout.add_name_custom_dialog)
                    searchDialog?.setCancelable(false)

                    val deviceName = searchDialog?.findViewById<TextView>(R.id.edt_device_name)
                    val cancel = searchDialog?.findViewById<FrameLayout>(R.id.btnCancel)
                    val send = searchDialog?.findViewById<FrameLayout>(R.id.btnOk)
                    send?.isSelected = true
                    cancel?.isSelected = false
                    cancel?.setOnTouchListener { _, _ ->
                        send?.isSelected = false
                        cancel.isSelected = true
                        false
                    }
                    send?.setOnTouchListener { _, _ ->
                        cancel?.isSelected = false
                        send.isSelected = true
                        false
                    }
                    cancel?.setOnClickListener {
                        send?.isSelected = false
                        cancel.isSelected = true
                        searchDialog?.dismiss()
                    }

                    send?.setOnClickListener {
                        cancel?.isSelected = false
                        send.isSelected = true
                        // Only an empty field is rejected. Text made only of spaces passes and
                        // becomes the name.
                        var isEmpty = false
                        if (deviceName != null) {
                            val text = deviceName.text
                            if (text != null && text.isEmpty()) {
                                isEmpty = true
                            }
                        }
                        if (isEmpty) {
                            // The dialog stays open with the error shown until a name is entered
                            // or Cancel is pressed.
                            deviceName?.error = "Enter Device Name."
                        } else {
                            clickText = deviceName?.text.toString()
                            // rename device
                            renameDevice(device, clickText, position)
                            searchDialog?.dismiss()
                        }
                    }
                    searchDialog?.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    searchDialog?.show()
                }
            }
            // Runs right away for both kinds of entry, so for the custom entry the listener
            // receives the custom-name label, not the name typed later. Exceptions thrown by the
            // listener are swallowed.
            if (listener != null) {
                runCatching { listener.onItemChosen(clickText) }
            }
            // The popup closes on any choice. The custom-name dialog is a separate window and
            // stays up.
            popupWindow?.dismiss()
        }
        // Without an anchor the popup is built but never shown.
        if (anchorView != null) {
            popupWindow?.showAsDropDown(anchorView, 0, 0)
        }
    }

    /**
     * Logs an analytics event, then checks internet first and the TV connection second, opening
     * the matching dialog when either is missing.
     */
    private fun sendTextInput(text: String) {
        Analytics.trackEvent(
            resources.getString(R.string.app_name) + "_" + resources.getString(
                R.string.str_write_option_clicked
            )
        )
        if (AppLog.isInternetAvailable(this)) {
            val current = AppState.device
            if (current != null && current.isConnected) {
                AppLog.log("TAG", "onViewCreated:$text ")
                // An empty submission acts as a backspace: one delete is sent and nothing else.
                if (text.isEmpty()) {
                    // textInputControl is assigned in onDeviceReady, or in onCreate for a TV
                    // already connected.
                    textInputControl.sendDelete()
                } else {
                    val device = AppState.device
                    // Text followed by Enter goes out only when the TV reports the
                    // TextInputControl.Enter capability. Otherwise non-empty text is dropped
                    // without any message.
                    if (device != null && device.hasCapability("TextInputControl.Enter")) {
                        textInputControl.sendText(text)
                        textInputControl.sendEnter()
                    }
                }
            } else {
                // Both buttons hide the hint layout; the secondary one also opens the device
                // picker.
                dialogManager?.showConnectionDialog(
                    this@MainActivity,
                    resources.getString(R.string.str_remote_connection_issue_msg),
                    object : DialogHelper.BottomSheetListener {
                        override fun onPrimary(dialog: Dialog?) {
                            findViewById<LinearLayout>(R.id.layoutHint)?.visibility = View.GONE
                        }

                        override fun onSecondary(dialog: Dialog?) {
                            findViewById<LinearLayout>(R.id.layoutHint)?.visibility = View.GONE
                            showDeviceSelector()
                        }
                    })
            }
        } else {
            dialogManager?.showWifiDisconnectedDialog(this@MainActivity, object : DialogHelper.WifiDisconnectListener {
                override fun onGoToSettings(dialog: Dialog?) {
                    AppLog.openWifiSettings(this@MainActivity)
                }
            })
        }
    }

    /**
     * Shows the Wi-Fi dialog 500 ms later on the calling thread's looper. Its settings button
     * closes the dialog before opening the Wi-Fi settings. The keypad sheet uses this when
     * internet is missing.
     */
    fun showNoInternetDialogDelayed() {
        Handler().postDelayed({
            dialogManager?.showWifiDisconnectedDialog(this, object : DialogHelper.WifiDisconnectListener {
                override fun onGoToSettings(dialog: Dialog?) {
                    dialog?.dismiss()
                    AppLog.openWifiSettings(this@MainActivity)
                }
            })
        }, 500L)
    }

    private fun setupViewModel() {
        // The provider returns the activity's BottomSheetViewModel, creating it with
        // BottomSheetViewModelFactory the first time it is requested.
        bottomSheetViewModel = ViewModelProviders.of(this@MainActivity, BottomSheetViewModelFactory())
            .get(BottomSheetViewModel::class.java)
        // The observer ignores the Boolean it receives and opens the search dialog on every
        // emission, whatever the value is.
        bottomSheetViewModel.searchDialogEvent.observe(this, Observer<Boolean> { showSearchDialog() })
    }

    @SuppressLint("StaticFieldLeak")
    fun loadDeviceList() {
        // The database query runs off the main thread. Views are touched only in onPostExecute,
        // which runs on the main thread.
        object : AsyncTask<Void, Void, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                deviceList = DeviceManager.with(mContext).allDevices
                AppLog.log(logTag, "doInBackground Device List: " + deviceList.size)
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                val recyclerDevices = findViewById<RecyclerView>(R.id.recyclerDevices)
                recyclerDevices?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

                // A non-empty list gets a fresh DeviceAdapter on each load, carrying the saved
                // list mode and itemListener. An empty list shows the empty layout and makes the
                // RecyclerView INVISIBLE, so it keeps its space in the layout.
                if (deviceList.isNotEmpty()) {
                    findViewById<TextView>(R.id.txtDeviceCount)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layoutEmpty)?.visibility = View.GONE
                    recyclerDevices?.visibility = View.VISIBLE

                    deviceAdapter = DeviceAdapter(mContext, deviceList, AppState.savedListMode)
                    recyclerDevices?.adapter = deviceAdapter
                    deviceAdapter?.setActionListener(itemListener)
                } else {
                    AppLog.log(logTag, "onCreate null device list...")
                    findViewById<TextView>(R.id.txtDeviceCount)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layoutEmpty)?.visibility = View.VISIBLE
                    recyclerDevices?.visibility = View.INVISIBLE
                }
            }
        }.execute()
    }

    /**
     * Puts the saved list into remove mode once the interstitial closes. With no adapter loaded,
     * the ad still shows but nothing changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onDeviceCountClick(activity: MainActivity, v: View) {
        AdManager.Companion.showInterstitialAd(activity, false, object : AdManager.Companion.OnAdClosedListener {
            override fun onAdClosed() {
                if (activity.deviceAdapter != null) {
                    activity.deviceAdapter?.setRemoveMode(true)
                    activity.deviceAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    private fun onAddButtonClick(activity: MainActivity, v: View) {
        Analytics.trackEvent(
            activity.getString(R.string.app_name).replace(" ", "_") + ":" +
                    activity.resources.getString(R.string.str_add_new_device_clicked)
        )
        // After the ad, stopSearch clears discoveredDevices and, if a service is bound, unbinds
        // and stops it. A new search starts only when the service no longer reports running. The
        // picker opens in either case.
        AdManager.Companion.showInterstitialAd(activity, true, object : AdManager.Companion.OnAdClosedListener {
            override fun onAdClosed() {
                stopSearch()
                val isRunning = mContext?.let { AppLog.isServiceRunning(it, CastDeviceSearchServices::class.java) }
                if (!isRunning!!) {
                    discoveredDevices.clear()
                    startSearch()
                }
                activity.showDeviceSelector()
            }
        })
    }

    /**
     * Switches the header area to the saved-device panel and reloads that panel from the database.
     */
    private fun onConnectedNameClick(activity: MainActivity, v: View) {
        activity.findViewById<ConstraintLayout>(R.id.layoutAdd)?.visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.layoutEmpty2)?.visibility = View.GONE
        activity.loadDeviceList()
    }

    private fun onBackButtonClick(activity: MainActivity, v: View) {
        Analytics.trackEvent(
            activity.getString(R.string.app_name).replace(" ", "_") + ":" +
                    activity.resources.getString(R.string.str_back_clicked)
        )
        // layoutAdd and layoutEmpty2 are always set as a pair here, in onConnectedNameClick, in
        // onCreate and in onDeviceReady, so one shows while the other is hidden.
        AdManager.Companion.showInterstitialAd(activity, true, object : AdManager.Companion.OnAdClosedListener {
            override fun onAdClosed() {
                activity.findViewById<ConstraintLayout>(R.id.layoutAdd)?.visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.layoutEmpty2)?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Bound to imgDisconnected, which onCreate and onDeviceReady show while a TV is connected.
     * With a connected TV that supports PowerControl.Off, it sends powerOff, and PowerOffCallback
     * resets the header name on success.
     */
    private fun onPowerOnClick(activity: MainActivity, v: View) {
        Analytics.trackEvent(
            activity.getString(R.string.app_name).replace(" ", "_") + ":" +
                    activity.resources.getString(R.string.str_power_on_clicked)
        )
        // Without internet no ad is shown; the Wi-Fi dialog opens instead.
        if (AppLog.isInternetAvailable(mContext)) {
            AdManager.Companion.showInterstitialAd(activity, true, object : AdManager.Companion.OnAdClosedListener {
                override fun onAdClosed() {
                    val current = AppState.device
                    if (current != null && current.isConnected) {
                        val device = AppState.device
                        if (device != null && device.hasCapability("PowerControl.Off")) {
                            AppState.device!!.powerControl.powerOff(PowerOffCallback(activity))
                        }
                    } else {
                        dialogManager?.showConnectionDialog(
                            mContext as MainActivity,
                            activity.resources.getString(R.string.str_remote_connection_issue_msg),
                            activity.dialogCallback
                        )
                    }
                }
            })
        } else {
            dialogManager?.showWifiDisconnectedDialog(mContext as MainActivity, object : DialogHelper.WifiDisconnectListener {
                override fun onGoToSettings(dialog: Dialog?) {
                    AppLog.openWifiSettings(mContext)
                }
            })
        }
    }

    /**
     * Bound to imgConnected, which is shown while no TV is connected. After the ad it calls
     * powerOn when AppState.device reports PowerControl.On, checking that capability but not
     * isConnected. Otherwise it offers the picker through dialogCallback.
     */
    private fun onPowerOffClick(activity: MainActivity, v: View) {
        Analytics.trackEvent(
            activity.getString(R.string.app_name).replace(" ", "_") + ":" +
                    activity.resources.getString(R.string.str_power_off_clicked)
        )
        if (AppLog.isInternetAvailable(mContext)) {
            AdManager.Companion.showInterstitialAd(activity, true, object : AdManager.Companion.OnAdClosedListener {
                override fun onAdClosed() {
                    val device = AppState.device
                    if (device != null && device.hasCapability("PowerControl.On")) {
                        AppState.device!!.powerControl.powerOn(PowerOnCallback())
                    } else {
                        dialogManager?.showConnectionDialog(
                            mContext as MainActivity,
                            activity.resources.getString(R.string.str_remote_connection_issue_msg),
                            activity.dialogCallback
                        )
                    }
                }
            })
        } else {
            dialogManager?.showWifiDisconnectedDialog(mContext as MainActivity, object : DialogHelper.WifiDisconnectListener {
                override fun onGoToSettings(dialog: Dialog?) {
                    AppLog.openWifiSettings(mContext)
                }
            })
        }
    }

    /**
     * Shows the remaining free-access time. The first value is computed here from the stored
     * reward end time; later values arrive as FreeAccessServices broadcasts handled by
     * handleCountdownIntent.
     */
    fun updateFreeAccessTimer() {
        try {
            if (!AppLog.isFreeAccessExpired()) {
                val endTime = MyApplication.getInstance()?.getStorage()?.getRewardTime()
                // Example: 5,400,000 ms left gives 5400 s and 90 min. Hours are 90 / 60 % 24 = 1,
                // minutes 90 % 60 = 30 and seconds 5400 % 60 = 0, each passed through
                // AppLog.twoDigits. Because of % 24, 25 hours left shows as 1 hour.
                val remainingSeconds = (endTime!! - System.currentTimeMillis()) / 1000
                val remainingMinutes = remainingSeconds / 60
                val time = AppLog.twoDigits(remainingMinutes / 60 % 24) + ":" +
                        AppLog.twoDigits(remainingMinutes % 60) + ":" +
                        AppLog.twoDigits(remainingSeconds % 60)
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).visibility = View.VISIBLE
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).text = "" + time

                FreeAccessServices()
                serviceIntent = Intent(this, FreeAccessServices::class.java)
                // The service is started only when it is not already running. Later calls just
                // register the receiver again.
                if (!AppLog.isServiceRunning(this, FreeAccessServices::class.java)) {
                    startService(serviceIntent)
                }
                // Registered on every call while free access lasts, including each onResume.
                // onPause unregisters it.
                registerReceiver(freeAccessReceiver, IntentFilter(FreeAccessServices.ACTION_FREE_ACCESS_TIME))
            } else {
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).visibility = View.GONE
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            (findViewById<TextView>(R.id.txtFreeAccess) as TextView).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun handleCountdownIntent(intent: Intent) {
        // An intent without extras is ignored. With extras, a missing Time value reads as 0 and is
        // handled like the end of free access.
        if (intent.extras != null) {
            val timeInMillis = intent.getLongExtra("Time", 0L)
            if (timeInMillis != 0L) {
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).visibility = View.VISIBLE
                AppLog.log(logTag, "Countdown seconds remaining: $timeInMillis")
                // Same formatting as updateFreeAccessTimer. For example, 61,000 ms gives 61 s and
                // 1 min, shown as hours 0, minutes 1 and seconds 1.
                val seconds = timeInMillis / 1000
                val minutes = seconds / 60
                val time = AppLog.twoDigits(minutes / 60 % 24) + ":" +
                        AppLog.twoDigits(minutes % 60) + ":" +
                        AppLog.twoDigits(seconds % 60)
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).text = "" + time
            } else {
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).setText(R.string.str_reward_ended_hint)
                // At zero the countdown service is stopped if it is still running, and the timer
                // view is hidden.
                if (AppLog.isServiceRunning(this, FreeAccessServices::class.java)) {
                    stopService(Intent(this, FreeAccessServices::class.java))
                }
                (findViewById<TextView>(R.id.txtFreeAccess) as TextView).visibility = View.GONE
            }
        }
    }

    /**
     * Order matters here. mContext and dialogManager are set before any listener that uses them
     * can fire, and setupViewModel runs before showDeviceSelector so bottomSheetViewModel exists
     * before a connection can complete.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)
        AppLog.setupWindow(this)
        currentIntent = intent
        whatExtra = currentIntent?.getStringExtra("what")
        // Static handle to this activity, used by companion functions and nested classes through
        // casts. Each new MainActivity overwrites it.
        mContext = this
        dialogManager = DialogHelper(this)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // EventBus rejects a second registration of the same subscriber, hence the check before
        // registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        AdManager.Companion.loadRewardedAd(this)
        AdManager.Companion.loadInterstitialAd(this)
        // The native ad view turns INVISIBLE on failure, keeping its space. When an ad arrives it
        // gets default AdStyles; a null ad leaves the template visible but empty.
        AdManager.Companion.loadNativeAd(this, object : AdManager.Companion.NativeCallback {
            override fun onCallbackFailed() {
                findViewById<TemplateView>(R.id.nativeAd)?.visibility = View.INVISIBLE
            }

            override fun onNativeLoaded(nativeAd: NativeAd?) {
                findViewById<TemplateView>(R.id.nativeAd)?.visibility = View.VISIBLE
                val styles = AdStyles.AdStylesBuilder().build()
                val template = findViewById<TemplateView>(R.id.nativeAd)
                template.setStyles(styles)
                if (nativeAd != null) {
                    template.setNativeAd(nativeAd)
                }
            }
        })

        findViewById<ConstraintLayout>(R.id.layoutAdd)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layoutEmpty2)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtDeviceCount)?.setOnClickListener {
            onDeviceCountClick(this, it)
        }

        findViewById<FloatingActionButton>(R.id.fabAdd)?.setOnClickListener {
            onAddButtonClick(this, it)
        }

        val pagerAdapter = HomePagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPagerNoSwipe>(R.id.viewPager)
        if (viewPager != null) {
            viewPager.adapter = pagerAdapter
            findViewById<SmartTabLayout>(R.id.tabLayout)?.setViewPager(findViewById<ViewPagerNoSwipe>(R.id.viewPager))
        }

        findViewById<TextView>(R.id.txtConnectedName)?.setOnClickListener {
            onConnectedNameClick(this, it)
        }

        findViewById<TextView>(R.id.txtBack)?.setOnClickListener {
            onBackButtonClick(this, it)
        }

        // AppState.device is not tied to this activity instance, so a new activity can start with
        // a TV that is already connected.
        val current = AppState.device
        if (current != null && current.isConnected) {
            findViewById<ImageView>(R.id.imgConnected)?.visibility = View.GONE
            findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.VISIBLE
            textInputControl = current.textInputControl
        } else {
            findViewById<ImageView>(R.id.imgConnected)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.GONE

            val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
            text?.text = resources.getString(R.string.str_device_not_connected)
        }
        findViewById<ImageView>(R.id.imgDisconnected)?.setOnClickListener {
            onPowerOnClick(this, it)
        }

        findViewById<ImageView>(R.id.imgConnected)?.setOnClickListener {
            onPowerOffClick(this, it)
        }

        // ViewPager clamps index 4 to its last page, the casting tiles.
        if (whatExtra != null && whatExtra == "cast") {
            findViewById<ViewPagerNoSwipe>(R.id.viewPager).currentItem = 4
        }

        setupViewModel()
        // Opens the device picker on every launch. The picker does not start a search itself; it
        // shows whatever a running search has put into discoveredDevices.
        showDeviceSelector()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // The countdown service stops with the activity. The next updateFreeAccessTimer starts it
        // again if free access remains.
        if (AppLog.isServiceRunning(this, FreeAccessServices::class.java)) {
            stopService(Intent(this, FreeAccessServices::class.java))
        }
        // The search service bound through this activity is unbound with it.
        if (isBound && mContext === this) {
            // The identity check keeps an older instance from unbinding a binding made through a
            // newer one. runCatching absorbs the exception that unbindService throws for a
            // connection that is not registered.
            runCatching { unbindService(serviceConnection) }
            isBound = false
        }
    }

    /**
     * Back never closes the activity directly. An interstitial shows first, and the exit dialog
     * opens when it closes.
     */
    override fun onBackPressed() {
        AdManager.Companion.showInterstitialAd(this, true, object : AdManager.Companion.OnAdClosedListener {
            override fun onAdClosed() {
                val activity = this@MainActivity
                dialogManager?.showExitDialog(activity, ExitDialogCallback(activity))
            }
        })
    }

    /**
     * Replaces any visible keypad sheet with a new one, added to the fragment manager under
     * logTag.
     */
    private fun showDeviceSheet() {
        if (keypadSheet?.isVisible == true) {
            keypadSheet?.dismiss()
        }
        keypadSheet = DeviceSheetHolder().apply { show(supportFragmentManager, logTag) }
    }

    /**
     * Always builds a new picker after dismissing the previous one. Calling this from the picker's
     * own refresh button therefore swaps that sheet for a fresh one.
     */
    fun showDeviceSelector() {
        val sheet = deviceSheet
        if (sheet != null) {
            runCatching { sheet.dismiss() }
        }
        deviceSheet = DeviceBottomSheet()
        deviceSheet?.show(supportFragmentManager, "DeviceDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectableDeviceEvent(event: DeviceEvent?) {
        // A keypad request wins over a device carried in the same event.
        if (event != null && event.showKeypad) {
            showDeviceSheet()
        } else if (event?.device != null) {
            pendingConnect = event.pending
            // The ready notice re-posted with pending false reaches this subscriber too: only a
            // pending event connects.
            if (event.pending) connectDevice(event.device)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentKeyEvent(event: FragmentKeyEvent?) {
        Log.e(logTag, "onFragmentKeyEvent view null: ")
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPause: every resume registers wifiReceiver once and every pause unregisters
        // it, so the unregister call always finds a registered receiver.
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(wifiReceiver, filter)

        // For the header, a known but disconnected TV and no TV at all both show not-connected. A
        // connected TV gets its saved name, looked up by IP in SavedNameLoader.
        val current = AppState.device
        if (current != null && !current.isConnected) {
            val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
            text?.text = (mContext as MainActivity).resources.getString(R.string.str_device_not_connected)
        } else if (AppState.device != null) {
            SavedNameLoader().execute()
        } else {
            val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
            text?.text = (mContext as MainActivity).resources.getString(R.string.str_device_not_connected)
        }
        updateFreeAccessTimer()
    }

    override fun onPause() {
        super.onPause()
        // onResume registers both receivers again; the countdown one only while free access lasts.
        unregisterReceiver(wifiReceiver)
        runCatching { unregisterReceiver(freeAccessReceiver) }
    }

    /**
     * Handles the power-on result: success is ignored and errors are only logged.
     */
    private class PowerOnCallback : ResponseListener<Any?> {
        override fun onSuccess(responseObject: Any?) {
        }

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Power ON Error: " + error?.message)
        }
    }

    /**
     * On a successful power-off the header name falls back to not-connected. AppState.device is
     * left unchanged here.
     */
    private class PowerOffCallback(private val activity: MainActivity) : ResponseListener<Any?> {
        override fun onSuccess(responseObject: Any?) {
            activity.findViewById<TextView>(R.id.txtConnectedName)?.text =
                activity.resources.getString(R.string.str_device_not_connected)
        }

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Power OFF Error: " + error?.message)
        }
    }

    // Result of showing the app image on the TV
    private class LaunchResultLogger : MediaPlayer.LaunchListener {
        override fun onSuccess(result: MediaPlayer.MediaLaunchObject?) {
            AppLog.log(logTag, "Result: $result")
        }

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Failure: " + error?.message)
        }
    }

    /**
     * Subscribed to the TV's text-input status in onDeviceReady; it only logs the outcome.
     */
    private class TextInputStatusLogger : TextInputControl.TextInputStatusListener {
        override fun onSuccess(info: TextInputStatusInfo?) {
            AppLog.log(logTag, "Success")
        }

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Failure: " + error?.message)
        }
    }

    /**
     * Ignores the returned app list and logs only failures.
     */
    private class AppListErrorLogger : Launcher.AppListListener {
        override fun onSuccess(appInfos: List<AppInfo>?) = Unit

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Failure: " + error?.message)
        }
    }

    // Shows the saved name of the already connected TV
    @SuppressLint("StaticFieldLeak")
    private class SavedNameLoader : AsyncTask<Void, Void, List<DeviceModel>>() {
        override fun doInBackground(vararg params: Void?): List<DeviceModel> {
            return DeviceManager.with(mContext).allDevices
        }

        override fun onPostExecute(result: List<DeviceModel>) {
            super.onPostExecute(result)
            // The TV is matched to its saved row by IP, read from AppState when the query
            // finishes. With no saved row, the header keeps whatever text it had.
            val saved = result.firstOrNull { it.ip == AppState.device?.ipAddress } ?: return
            (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)?.text = saved.name
        }
    }

    /**
     * Yes closes the dialog and finishes the activity. No has no action of its own.
     */
    private class QuitDialogListener(private val activity: MainActivity) : DialogHelper.ExitListener {
        override fun onYes(dialog: Dialog?) {
            dialog?.dismiss()
            activity.finish()
        }

        override fun onNo(dialog: Dialog?) {
        }
    }

    /**
     * Used by onEditName, which needs no follow-up after a menu choice.
     */
    private class ItemNoOp : ItemSelectListener {
        override fun onItemChosen(text: String) {
        }
    }

    /**
     * Callback from showPopup that receives the text of the chosen menu entry.
     */
    interface ItemSelectListener {
        fun onItemChosen(text: String)
    }

    /**
     * Disconnects the current TV when a network-state broadcast reports the network as not
     * connected. With no current TV, or with no network info in the intent, it does nothing.
     */
    private class WifiLossReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            if (info != null && !info.isConnected && AppState.device != null) {
                disconnectDevice(AppState.device)
            }
        }
    }

    /**
     * The listener is attached before connect(), so ready, failure, disconnect and pairing
     * callbacks from this attempt reach deviceListener.
     */
    private class ConnectAfterAdListener(private val device: ConnectableDevice) :
        AdManager.Companion.OnAdClosedListener {
        override fun onAdClosed() {
            device.setListener(deviceListener)
            device.connect()
        }
    }

    /**
     * Inserts the model through DeviceManager on a background thread and logs the returned id.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveDeviceTask(private val deviceModel: DeviceModel) : AsyncTask<Void, Void, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            val id = DeviceManager.with(mContext).insertDevice(deviceModel)
            AppLog.log("2ndScreenAPP", "DevID: $id")
            return null
        }
    }

    /**
     * Used for each number key sent; only failures are logged.
     */
    private class KeyCodeResultLogger : ResponseListener<Any?> {
        override fun onSuccess(responseObject: Any?) {
        }

        override fun onError(error: ServiceCommandError?) {
            AppLog.log(logTag, "Failure: " + error?.message)
        }
    }

    /**
     * The secondary button of the connection dialog opens the device picker on the activity held
     * in mContext.
     */
    private class ShowDeviceSelectorCallback : DialogHelper.BottomSheetListener {
        override fun onPrimary(dialog: Dialog?) {
        }

        override fun onSecondary(dialog: Dialog?) {
            (mContext as MainActivity).showDeviceSelector()
        }
    }

    /**
     * Reward path for the keypad. A watched ad resets the press counter to 0, stores it, and sends
     * the key that triggered the ad if a TV is still connected. Dismissal or failure leaves the
     * counter over the limit, so the next press asks again.
     */
    private class RewardedKeyListener(
        private val sheet: DeviceSheetHolder,
        private val view: View?
    ) : AdManager.Companion.RewardCallback {
        override fun onRewardEarned() {
            AppState.keyClickCount = 0
            MyApplication.getInstance()?.getStorage()?.setCount(AppState.keyClickCount)
            val current = AppState.device
            if (current != null && current.isConnected) {
                sheet.handleKeyClick(view)
            }
        }

        override fun onRewardDismissed() {
        }

        override fun onRewardFailed() {
        }
    }

    /**
     * Device picker. It plays a search animation, then after 8 s lists the TVs gathered in
     * discoveredDevices; tapping one closes the sheet and starts a connection.
     */
    class DeviceBottomSheet : BottomSheetDialogFragment() {
        private var bottomSheet: View? = null

        /**
         * Closes the sheet first. connectDevice then shows an interstitial and connects once the
         * ad closes.
         */
        private val deviceClickListener = DiscoveredDeviceAdapter.OnDeviceClickListener { device, _ ->
            dialog?.dismiss()
            connectDevice(device)
        }

        // Hides the search animation after a while and shows what was found
        private fun hideAnimationDelayed(animationView: LottieAnimationView) {
            // The list is built once, 8000 ms after the sheet opens, and nothing here rebuilds it
            // when more TVs are found. If the sheet has closed by then, view is null and the view
            // lookups do nothing.
            Handler().postDelayed({ showFoundDevices(animationView) }, 8000L)
        }

        private fun showFoundDevices(animationView: LottieAnimationView) {
            if (animationView.isAnimating) {
                animationView.cancelAnimation()
                animationView.visibility = View.GONE
            }
            // Empty results show the no-devices panel. Otherwise the list is published to
            // MyApplication, and a new adapter is stored in the companion deviceListAdapter, which
            // onDeviceReady checks before sending the app image.
            if (discoveredDevices.isEmpty()) {
                view?.findViewById<LinearLayout>(R.id.linearNoDevicesFound)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            } else {
                AppLog.log("DeviceDialog", "showConnectedDeviceList mDeviceList:" + discoveredDevices.size + " ")
                MyApplication.getInstance()?.devices = discoveredDevices
                view?.findViewById<LinearLayout>(R.id.linearNoDevicesFound)?.visibility = View.GONE
                val recycler = view?.findViewById<RecyclerView>(R.id.recyclerView)
                recycler?.visibility = View.VISIBLE
                recycler?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                deviceListAdapter = DiscoveredDeviceAdapter(mContext, discoveredDevices, AppState.discoveredListMode)
                recycler?.adapter = deviceListAdapter
                deviceListAdapter?.setOnDeviceClickListener(deviceClickListener)
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false)
        }

        /**
         * Clears the window, container and sheet backgrounds (the colour string is fully
         * transparent), so only the inflated layout's own background shows.
         */
        override fun onStart() {
            super.onStart()
            val sheetDialog = dialog
            if (sheetDialog != null) {
                bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet)
                sheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                (bottomSheet?.parent as View).setBackgroundColor(Color.TRANSPARENT)
                bottomSheet?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val animationView = view.findViewById<LottieAnimationView>(R.id.animationView)
            animationView.addAnimatorUpdateListener { }
            animationView.playAnimation()
            // The refresh button spins 360 degrees over 1000 ms, logs the click and searches again.
            view.findViewById<FloatingActionButton>(R.id.refreshFloatBtn)?.setOnClickListener {
                Analytics.trackEvent(
                    getString(R.string.app_name).replace(" ", "_") + ":" +
                            resources.getString(R.string.str_refresh_device_clicked)
                )
                (this.view?.findViewById<FloatingActionButton>(R.id.refreshFloatBtn) as FloatingActionButton)
                    .animate().rotationBy(360.0f).setDuration(1000L)
                // The search restarts from scratch: stopSearch empties discoveredDevices and stops
                // a bound service, and startSearch starts and binds it again. This sheet is then
                // replaced by a new one, whose 8 s timer begins again.
                stopSearch()
                startSearch()
                (mContext as MainActivity).showDeviceSelector()
            }
            // No timer is started while the activity is finishing.
            if (!(mContext as MainActivity).isFinishing) {
                hideAnimationDelayed(animationView)
            }
        }
    }

    /**
     * Number keypad sheet. Every button click passes through the access checks in onClick, and
     * only digit buttons end up sending a key code to the TV.
     */
    class DeviceSheetHolder : BottomSheetDialogFragment(), View.OnClickListener {
        private var bottomSheet: View? = null

        /**
         * Sends nothing when no TV is current or the TV lacks KeyControl.KeyCode. Only failures
         * are logged.
         */
        private fun sendKeyCode(code: KeyControl.KeyCode) {
            val current = AppState.device
            if (current != null && current.hasCapability("KeyControl.KeyCode")) {
                AppState.device!!.keyControl.sendKeyCode(code, KeyCodeResultLogger())
            }
        }

        /**
         * Maps the ten digit buttons to NUM_0 through NUM_9. Any other view, including the minus
         * and enter buttons, or null, returns without sending. RewardedKeyListener also calls this
         * after a reward.
         */
        fun handleKeyClick(view: View?) {
            val code = when (view?.id) {
                R.id.btnDPad1 -> KeyControl.KeyCode.NUM_1
                R.id.btnDPad2 -> KeyControl.KeyCode.NUM_2
                R.id.btnDPad3 -> KeyControl.KeyCode.NUM_3
                R.id.btnDPad4 -> KeyControl.KeyCode.NUM_4
                R.id.btnDPad5 -> KeyControl.KeyCode.NUM_5
                R.id.btnDPad6 -> KeyControl.KeyCode.NUM_6
                R.id.btnDPad7 -> KeyControl.KeyCode.NUM_7
                R.id.btnDPad8 -> KeyControl.KeyCode.NUM_8
                R.id.btnDPad9 -> KeyControl.KeyCode.NUM_9
                R.id.btnDPad0 -> KeyControl.KeyCode.NUM_0
                else -> return
            }
            sendKeyCode(code)
        }

        /**
         * Checks each key press. With free access active, the key is sent whenever internet and a
         * connected TV are present. After free access expires, each press is counted, and a count
         * above 19 sends the press to an ad before the key goes out.
         */
        override fun onClick(v: View?) {
            (mContext as MainActivity).vibrate()
            try {
                AppLog.log(logTag, "onKeyClicked: " + AppState.keyClickCount + " ")
                if (AppLog.isFreeAccessExpired()) {
                    if (!AppLog.isInternetAvailable(requireActivity())) {
                        // setCount receives the value before the ++, so storage trails the
                        // in-memory counter by one. For example, with 5 in memory, 5 is stored and
                        // the counter becomes 6. A press made without internet still counts.
                        MyApplication.getInstance()?.getStorage()?.setCount(AppState.keyClickCount++)
                        (mContext as MainActivity).showNoInternetDialogDelayed()
                        return
                    }
                    // After 20 key presses the user has to watch an ad
                    if (AppState.keyClickCount > 19) {
                        // A loaded rewarded ad takes priority. The key is not sent now;
                        // AdEventCallback sends it for the same view after the reward.
                        if (AppState.rewardedAd != null) {
                            dialogManager?.showRewardsDialog(requireActivity(), object : DialogHelper.RewardsListener {
                                override fun onWatchNow(dialog: Dialog?) {
                                    AdManager.Companion.showRewardedAd(
                                        this@DeviceSheetHolder.requireActivity(),
                                        AdEventCallback(this@DeviceSheetHolder, v)
                                    )
                                }
                            })
                            return
                        }
                        // Without a loaded rewarded ad, the interstitial path applies. The counter
                        // is reset and stored before the ad shows, so counts 0 to 19 allow another
                        // 20 presses afterwards.
                        AppState.keyClickCount = 0
                        MyApplication.getInstance()?.getStorage()?.setCount(AppState.keyClickCount)
                        AdManager.Companion.showInterstitialAd(requireActivity(), true, object : AdManager.Companion.OnAdClosedListener {
                            override fun onAdClosed() {
                                // Closing the interstitial sets the stored reward time to 0. It
                                // then sends the key if online and connected, or offers the
                                // picker, and finally preloads the next interstitial.
                                MyApplication.getInstance()?.getStorage()?.setRewardTime(0L)
                                if (!AppLog.isInternetAvailable(requireActivity())) {
                                    (mContext as MainActivity).showNoInternetDialogDelayed()
                                } else {
                                    val current = AppState.device
                                    if (current != null && current.isConnected) {
                                        handleKeyClick(v)
                                    } else {
                                        dialogManager?.showConnectionDialog(
                                            requireActivity(),
                                            resources.getString(R.string.str_remote_connection_issue_msg),
                                            ShowDeviceSelectorCallback()
                                        )
                                    }
                                }
                                AdManager.Companion.loadInterstitialAd(requireActivity())
                            }
                        })
                        return
                    }
                    // Under the limit: the press is counted, then the key is sent or the picker is
                    // offered.
                    MyApplication.getInstance()?.getStorage()?.setCount(AppState.keyClickCount++)
                    val current = AppState.device
                    if (current != null && current.isConnected) {
                        handleKeyClick(v)
                        return
                    }
                    dialogManager?.showConnectionDialog(
                        requireActivity(),
                        resources.getString(R.string.str_remote_connection_issue_msg),
                        ShowDeviceSelectorCallback()
                    )
                } else {
                    // Free access is still running: no counting, only the internet and connection
                    // checks.
                    if (!AppLog.isInternetAvailable(requireActivity())) {
                        (mContext as MainActivity).showNoInternetDialogDelayed()
                        return
                    }
                    val current = AppState.device
                    if (current != null && current.isConnected) {
                        handleKeyClick(v)
                        return
                    }
                    dialogManager?.showConnectionDialog(
                        requireActivity(),
                        resources.getString(R.string.str_remote_connection_issue_msg),
                        ShowDeviceSelectorCallback()
                    )
                }
            } catch (e: ParseException) {
                // A ParseException from these checks only prints its stack trace, and the key is
                // not sent for that press.
                e.printStackTrace()
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.bottom_sheet_keypad, container, false)
        }

        override fun onStart() {
            super.onStart()
            val sheetDialog = dialog
            if (sheetDialog != null) {
                bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet)
                sheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                (bottomSheet?.parent as View).setBackgroundColor(Color.TRANSPARENT)
                bottomSheet?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        /**
         * All twelve buttons share this fragment as their click listener and get the same click
         * effect. onClick tells them apart only through handleKeyClick's view-id mapping.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<ImageView>(R.id.btnDPad1)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad2)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad3)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad4)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad5)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad6)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad7)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad8)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad9)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPad0)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPadMinus)?.setOnClickListener(this)
            view.findViewById<ImageView>(R.id.btnDPadEnter)?.setOnClickListener(this)
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad1))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad2))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad3))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad4))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad5))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad6))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad7))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad8))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad9))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPad0))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPadMinus))
            ViewEffects.addClickEffect(view.findViewById<ImageView>(R.id.btnDPadEnter))
        }
    }

    /**
     * Static state shared by the activity, its sheets and the search-service callbacks. It is not
     * tied to one activity instance, and the only assignment to mContext is in onCreate.
     */
    companion object {
        /**
         * Set from each DeviceEvent that carries a device. onDeviceReady reads it to choose
         * between posting a DeviceEvent and showing a success toast.
         */
        var pendingConnect = false
        var logTag = "MainActivity"
        var mContext: Context? = null
        var dialogManager: DialogHelper? = null
        /**
         * Adapter of the last picker list that was built. onDeviceReady sends the app image to the
         * TV only while this is non-null.
         */
        var deviceListAdapter: DiscoveredDeviceAdapter? = null
        var pairDialog: Dialog? = null
        var pairingCodeDialog: Dialog? = null
        /**
         * TVs from the current search, with at most one entry per IP. updateTVList fills it;
         * stopSearch and onServiceConnected clear it.
         */
        var discoveredDevices: ArrayList<ConnectableDevice> = ArrayList()
        var searchService: CastDeviceSearchServices? = null
        /**
         * Becomes true only in onServiceConnected and false after unbinding or
         * onServiceDisconnected. startSearch binds only while it is false.
         */
        var isBound = false // Tracks whether the search service is bound

        /**
         * Attached to a TV before connect(), either in ConnectAfterAdListener or in updateTVList's
         * automatic reconnect. disconnectDevice and connectionFailed detach it.
         */
        val deviceListener: ConnectableDeviceListener = object : ConnectableDeviceListener {
            override fun onCapabilityUpdated(device: ConnectableDevice, added: List<String>, removed: List<String>) {
            }

            // Failure and disconnect both route to companion helpers that close any pairing prompt
            // and detach this listener.
            override fun onConnectionFailed(device: ConnectableDevice, error: ServiceCommandError) {
                connectionFailed(device)
            }

            override fun onDeviceDisconnected(device: ConnectableDevice) {
                AppLog.log("2ndScreenAPP", "Device Disconnected")
                disconnectDevice(device)
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onDeviceReady(device: ConnectableDevice) {
                // Any pairing prompt is closed once the TV is ready.
                if (pairDialog != null && pairDialog!!.isShowing) {
                    pairDialog!!.dismiss()
                }

                if (pairingCodeDialog != null && pairingCodeDialog!!.isShowing) {
                    pairingCodeDialog?.dismiss()
                }

                // AppState.device is set before the code below reads it, so the icon check and the
                // capability calls see the new TV.
                AppState.device = device

                (mContext as MainActivity).textInputControl = device.textInputControl
                (mContext as MainActivity).textInputControl.subscribeTextInputStatus(TextInputStatusLogger())

                // Every successful connection saves the TV under the living-room name, with its
                // friendly name, IP and model; a TV saved before has its row replaced, not added.
                val deviceModel = DeviceModel().apply {
                    name = mContext?.resources?.getString(R.string.str_living_room)
                    friendlyName = device.friendlyName
                    ip = device.ipAddress
                    modelName = device.modelName
                    modelNumber = device.modelNumber
                }

                AppLog.log(logTag, "select device....:$deviceModel")

                // saveDevice starts DeviceRegisterTask with the model, and the header then shows
                // the living-room name.
                saveDevice(deviceModel)

                val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
                text?.text = deviceModel.name

                (mContext as MainActivity).bottomSheetViewModel.setConnectedDevice(device)
                // AppState.device was assigned just above, so the first branch is taken here:
                // imgConnected hides and imgDisconnected shows.
                if (AppState.device != null) {
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgConnected)?.visibility = View.GONE
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.VISIBLE
                } else {
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgConnected)?.visibility = View.VISIBLE
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.GONE
                }
                // After a pending connect, a DeviceEvent is posted instead of the toast.
                // onConnectableDeviceEvent then copies that event's pending flag into
                // pendingConnect.
                if (pendingConnect) {
                    EventBus.getDefault().post(DeviceEvent(device, false))
                } else {
                    AppLog.showToast(
                        mContext as MainActivity,
                        (mContext as MainActivity).resources.getString(R.string.str_device_connected_successfully)
                    )
                }
                // Mouse control connects only when the TV advertises MouseControl.Connect.
                if (AppState.device!!.hasCapability("MouseControl.Connect")) {
                    AppState.device!!.mouseControl.connectMouse()
                }

                val launcher = device.launcher
                launcher.getAppList(AppListFetchListener())

                val layoutAdd = (mContext as MainActivity).findViewById<ConstraintLayout>(R.id.layoutAdd)
                if (layoutAdd != null && layoutAdd.visibility == View.VISIBLE) {
                    (mContext as MainActivity).findViewById<ConstraintLayout>(R.id.layoutAdd)?.visibility = View.GONE
                    (mContext as MainActivity).findViewById<ConstraintLayout>(R.id.layoutEmpty2)?.visibility = View.VISIBLE
                }

                val imagePath = (mContext as MainActivity).resources.getString(R.string.str_app_main_image_url)
                val title = (mContext as MainActivity).resources.getString(R.string.app_name)

                val imageInfo = MediaInfo.Builder(imagePath, "image/*")
                    .setTitle(title)
                    .build()

                val mediaPlayer = device.getCapability(MediaPlayer::class.java)

                if (deviceListAdapter != null) {
                    mediaPlayer?.displayImage(imageInfo, LaunchResultLogger())
                } else {
                    AppLog.log(logTag, "null your target device ")
                }
            }

            override fun onPairingRequired(
                device: ConnectableDevice,
                service: DeviceService,
                pairingType: DeviceService.PairingType
            ) {
                // FIRST_SCREEN shows a prompt with no input field; PIN_CODE and MIXED show a code
                // entry. Any other pairing type shows nothing.
                when (pairingType) {
                    DeviceService.PairingType.FIRST_SCREEN -> {
                        AppLog.log("2ndScreenAPP", "First Screen")
                        showPairDialog(device)
                    }

                    DeviceService.PairingType.PIN_CODE, DeviceService.PairingType.MIXED -> {
                        AppLog.log("2ndScreenAPP", "Pin Code")
                        showPairingCodeDialog(device)
                    }

                    else -> {}
                }
            }
        }

        /**
         * Wires the bound CastDeviceSearchServices to discovery: on connect it clears old results,
         * attaches discoveryListener and starts searching.
         */
        private var serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                AppLog.log("castnet12345_onServiceConnected", "onServiceConnected")

                val binder = service as CastDeviceSearchServices.LocalBinder
                searchService = binder.getService()
                if (discoveredDevices.isNotEmpty()) {
                    discoveredDevices.clear()
                }
                // Set listener and start search
                searchService?.setListener(discoveryListener)
                searchService?.startSearch()
                // isBound becomes true only after the service is wired, so stopSearch and
                // onDestroy unbind only a binding that has completed.
                isBound = true
            }

            // Android calls this when the service's connection is lost, not on unbindService. The
            // flag and the service reference are reset so a later startSearch binds again.
            override fun onServiceDisconnected(className: ComponentName) {
                isBound = false
                searchService = null
            }
        }

        /**
         * Only additions change state; removals, updates and discovery failures are only logged.
         */
        var discoveryListener: DiscoveryManagerListener = object : DiscoveryManagerListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
                updateTVList(device)
            }

            override fun onDeviceRemoved(manager: DiscoveryManager, device: ConnectableDevice) {
                AppLog.log(logTag, "onDeviceRemoved: $device")
            }

            override fun onDeviceUpdated(manager: DiscoveryManager, device: ConnectableDevice) {
                AppLog.log(logTag, "onDeviceUpdated: $device")
            }

            @SuppressLint("LongLogTag")
            override fun onDiscoveryFailed(manager: DiscoveryManager, error: ServiceCommandError) {
                AppLog.log(logTag, "onDiscoveryFailed: " + error.message)
            }
        }

        /**
         * Clears the results on every call. The header reset, unbind and stopService happen only
         * while a service is bound.
         */
        private fun stopSearch() {
            if (discoveredDevices.isNotEmpty()) {
                discoveredDevices.clear()
            }
            if (searchService != null && isBound) {
                val current = AppState.device
                // Resets the icons and header when a TV is known but no longer connected.
                if (current != null && !current.isConnected) {
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgConnected)?.visibility = View.VISIBLE
                    (mContext as MainActivity).findViewById<ImageView>(R.id.imgDisconnected)?.visibility = View.GONE
                    val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
                    text?.text = (mContext as MainActivity).resources.getString(R.string.str_device_not_connected)
                }
                try {
                    mContext?.unbindService(serviceConnection)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // finally marks the binding as gone even if unbindService threw, so the next
                    // startSearch binds again.
                    isBound = false
                }
                val intent = Intent(mContext, CastDeviceSearchServices::class.java)
                mContext?.stopService(intent)
            }
        }

        @SuppressLint("StaticFieldLeak")
        private fun saveDevice(device: DeviceModel) {
            DeviceRegisterTask(device).execute()
        }

        private fun connectDevice(device: ConnectableDevice) {
            // Connecting waits for the interstitial to close; ConnectAfterAdListener then attaches
            // deviceListener and connects.
            AdManager.Companion.showInterstitialAd(mContext as MainActivity, false, ConnectAfterAdListener(device))
        }

        private fun updateTVList(device: ConnectableDevice?) {
            // Accepts only devices with at least one connected service name and a friendly name
            // containing "LG", matched case-sensitively. Everything else is ignored without a log.
            if (device != null && !TextUtils.isEmpty(device.connectedServiceNames)) {
                val friendlyName = device.friendlyName
                if (friendlyName.contains("LG")) {
                    if (discoveredDevices.isNotEmpty()) {
                        // Only add a TV whose address is not in the list yet
                        if (discoveredDevices.none { it.ipAddress == device.ipAddress }) {
                            discoveredDevices.add(device)
                            val current = AppState.device
                            // A newly listed TV whose IP equals that of the current
                            // AppState.device is reconnected straight away, without an ad.
                            if (current != null && current.ipAddress == device.ipAddress) {
                                ConnectableDevice.createFromConfigString(
                                    device.ipAddress,
                                    device.friendlyName, device.modelName, device.modelNumber
                                )
                                device.setListener(deviceListener)
                                device.connect()
                            }
                        }
                    } else {
                        // First result of a search: no duplicate check is needed, and the same
                        // reconnect rule applies.
                        discoveredDevices.add(device)
                        val current = AppState.device
                        if (current != null && current.ipAddress == device.ipAddress) {
                            ConnectableDevice.createFromConfigString(
                                device.ipAddress, device.friendlyName,
                                device.modelName, device.modelNumber
                            )
                            device.setListener(deviceListener)
                            device.connect()
                        }
                    }
                    AppLog.log(logTag, "updateTVList device Size : " + discoveredDevices.size)
                }
            }
        }

        /**
         * Shown for FIRST_SCREEN pairing. It cannot be cancelled by the user, so it stays until
         * onDeviceReady, connectionFailed or disconnectDevice dismisses it, or another prompt
         * replaces it.
         */
        private fun showPairDialog(device: ConnectableDevice) {
            if (pairDialog != null && pairDialog?.isShowing == true) {
                pairDialog?.dismiss()
            }
            pairDialog = mContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairDialog?.setContentView(R.layout.pair_dialog)
            pairDialog?.setCancelable(false)
            pairDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            pairDialog?.show()
        }

        /**
         * Prompt for a PIN shown on the TV. OK trims the input, sends it as the pairing key, hides
         * the keyboard and closes the prompt.
         */
        private fun showPairingCodeDialog(device: ConnectableDevice?) {
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing == true) {
                pairingCodeDialog?.dismiss()
            }
            pairingCodeDialog = mContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairingCodeDialog?.setContentView(R.layout.pairing_code_dialog)
            pairingCodeDialog?.setCancelable(false)
            val edtCode = pairingCodeDialog?.findViewById<View>(R.id.edt_passcode) as EditText
            val btnOk = pairingCodeDialog?.findViewById<View>(R.id.btnOk) as FrameLayout
            val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            btnOk.isSelected = true
            btnOk.setOnClickListener {
                // Trims leading and trailing characters up to the space code, so spaces and
                // control characters around the PIN are dropped. An empty result is still sent.
                val code = edtCode.text.toString().trim { it <= ' ' }
                device?.sendPairingKey(code)
                imm.hideSoftInputFromWindow(edtCode.windowToken, 0)
                pairingCodeDialog?.dismiss()
            }
            pairingCodeDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            pairingCodeDialog?.show()
        }

        /**
         * Calling this again while bound only repeats startService; bindService runs only while
         * isBound is false.
         */
        fun startSearch() {
            val intent = Intent(mContext, CastDeviceSearchServices::class.java)
            mContext?.startService(intent)
            AppLog.log("castnet12345_mBound", isBound.toString())
            if (!isBound) {
                // Flags 0 mean the binding does not create the service, which is why startService
                // runs first. onServiceConnected then starts the search.
                mContext?.bindService(intent, serviceConnection, 0)
            }
        }

        /**
         * Closes pairing prompts, detaches deviceListener and disconnects the given TV. AppState
         * and the header are cleared only when it is the current TV or no TV is current.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        fun disconnectDevice(device: ConnectableDevice?) {
            if (pairDialog != null && pairDialog?.isShowing == true) {
                pairDialog?.dismiss()
            }
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing == true) {
                pairingCodeDialog?.dismiss()
            }
            device?.removeListener(deviceListener)
            device?.disconnect()
            // A TV other than the current one leaves the current connection as it is.
            if (AppState.device != null && device !== AppState.device) return
            // Example: disconnectDevice(null) while a TV is current returns above and leaves that
            // TV connected. With no current TV, it clears AppState and resets the header.
            AppState.device = null
            val text = (mContext as MainActivity).findViewById<TextView>(R.id.txtConnectedName)
            text?.text = (mContext as MainActivity).resources.getString(R.string.str_device_not_connected)
        }

        /**
         * A failed connection only closes pairing prompts and detaches the listener.
         * AppState.device and the header are left as they were.
         */
        @SuppressLint("LongLogTag", "UseCompatLoadingForDrawables")
        fun connectionFailed(device: ConnectableDevice?) {
            if (pairDialog != null && pairDialog?.isShowing == true) {
                pairDialog?.dismiss()
            }
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing == true) {
                pairingCodeDialog?.dismiss()
            }
            device?.removeListener(deviceListener)
        }

        /** Drops the TV connection when Wi-Fi is lost. */
        fun cleanupConnections() {
            if (AppState.device != null) {
                disconnectDevice(AppState.device)
            }
        }
    }
}

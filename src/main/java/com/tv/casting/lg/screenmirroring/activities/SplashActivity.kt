/*
 * Shows the splash screen, fetches a remote JSON config into an AdConfig, then sends the user to
 * the terms sheet, the update dialog or the permission screen. onCreate stores the activity in
 * instance and starts the request. adCallback parses the reply, or falls back to the stored
 * config. Its onSuccess saves the config and either shows TermsBottomSheet or calls
 * runPermissionFlow. runPermissionFlow waits for the app-open ad, then checkAppVersion picks the
 * update dialog or PermissionActivity. The sheet and the dialogs reach back into the activity
 * through instance, and SplashAdCallback writes extra ad ids into the shared appConfig.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import com.tv.casting.lg.screenmirroring.utils.AdManager
import com.tv.casting.lg.screenmirroring.utils.ApiRequestTask
import com.tv.casting.lg.screenmirroring.utils.AppLog
import com.tv.casting.lg.screenmirroring.utils.AppState
import model.AdConfig
import ui.ViewIds
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.RequestBody

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    /**
     * instance is the SplashActivity itself, set in onCreate, and stays null before that. Callers
     * cast it back to SplashActivity, so it must only ever hold this activity.
     */
    companion object {
        private var instance: Context? = null

        fun getInstance(): Context? {
            return instance
        }
    }


    /**
     * Both startActivityForResult calls in the update dialog use this code, and onActivityResult
     * matches it to show the dialog again.
     */
    private val updateRequestCode = 100

    /**
     * The single update dialog. showUpdateDialog replaces it, and onActivityResult shows it again,
     * so it must stay set after Update dismisses it.
     */
    private var updateDialog: Dialog? = null


    /**
     * Last terms sheet shown. Only showTermsSheet assigns it, and it dismisses the previous sheet
     * first, so at most one sheet from this field is open.
     */
    var termsSheet: BottomSheetDialogFragment? = null
        private set

    /**
     * Config for this launch. Null means there is no usable config, and checkAppVersion then goes
     * straight to the permission screen. It is internal so SplashAdCallback can overwrite ad ids
     * in the same object.
     */
    internal var appConfig: AdConfig? = null

    /**
     * Asks the user to accept the terms before the flow goes on. Accepting saves the choice and
     * continues through the activity held in instance. Declining finishes that activity and those
     * below it in its task.
     */
    class TermsBottomSheet : BottomSheetDialogFragment() {

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {

            Log.e("DeviceDialog", "onCreateView: @@@@@@@@@@@@@@@")
            val view = inflater.inflate(
                R.layout.bottom_sheet_terms,
                container,
                false
            )

            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        private var bottomSheetView: View? = null
        override fun onStart() {
            super.onStart()
            // Runs once the dialog exists. The sheet can't be dragged down, and the dialog ignores
            // back presses and outside taps, so only the accept or decline controls close it.
            dialog?.let { d ->
                bottomSheetView = d.findViewById<View>(R.id.design_bottom_sheet)

                bottomSheetView?.let {
                    BottomSheetBehavior.from(it).apply {
                        isDraggable = false
                    }
                }


                // Clears the window, the sheet container's parent and the container itself, so
                // only the inflated layout's own background shows.
                d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                (bottomSheetView?.parent as View).setBackgroundColor(Color.TRANSPARENT)
                (bottomSheetView)?.setBackgroundColor(Color.TRANSPARENT)


                d.setCanceledOnTouchOutside(false)
                d.setCancelable(false)


            }
        }

        @SuppressLint("ObsoleteSdkInt")
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)


            // The accept layout starts out matching the checkbox: unticked, or no checkbox found,
            // gives false for both clickable and pressed.
            requireView().findViewById<FrameLayout>(ViewIds.acceptLayout)?.run {

                isClickable = requireView().findViewById<CheckBox>(ViewIds.checkBox)?.run {
                    isChecked
                } ?: false
            }
            requireView().findViewById<FrameLayout>(ViewIds.acceptLayout)?.run {

                isPressed = requireView().findViewById<CheckBox>(ViewIds.checkBox)?.run {
                    isChecked
                } ?: false
            }

            requireView().findViewById<TextView>(ViewIds.privacyText)?.apply {
                isClickable = true
            }

            // Wired to the text below only when privacyUrl is non-empty, so the parsed Uri always
            // has a value.
            fun onPrivacyLinkClicked(v: View) {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                val privacyUrl = MyApplication.readConfig()?.run {
                    this.privacyUrl
                }
                browserIntent.data = Uri.parse(privacyUrl)
                startActivity(browserIntent)
            }
            // Link colour comes from the activity's resources. The step is skipped when instance
            // is null.
            SplashActivity.getInstance()?.run {
                resources
            }?.run {
                getColor(R.color.colorPrimary)
            }?.apply color@{


                requireView().findViewById<TextView>(ViewIds.privacyText)?.apply {
                    setLinkTextColor(this@color)
                }


            }
            // The HTML link is built only for a non-empty privacyUrl. Otherwise the text view
            // keeps its layout text, and the case is only logged.
            if (!MyApplication.readConfig()?.privacyUrl.isNullOrEmpty()) {
                val termsText = (HtmlCompat.fromHtml(
                    "I agree to the Terms of Service and <a href=" + (MyApplication.readConfig()?.privacyUrl) + "> Privacy Policy </a>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ))
                requireView().findViewById<TextView>(ViewIds.privacyText)?.apply {
                    text = termsText
                    setOnClickListener {

                        onPrivacyLinkClicked(it)
                    }
                }




            } else {

                AppLog.log("DeviceDialog", "onViewCreated else....")
            }


            requireView().findViewById<TextView>(ViewIds.privacyText)?.apply {
                setLinksClickable(true)
            }


            // Ticking or unticking the box decides whether the accept layout takes clicks.
            requireView().findViewById<CheckBox>(ViewIds.checkBox)?.setOnCheckedChangeListener { _, b ->
                requireView().findViewById<CheckBox>(ViewIds.checkBox)?.isChecked = b

                requireView().findViewById<FrameLayout>(ViewIds.acceptLayout)?.run {
                    isClickable = b
                }
            }


            requireView().findViewById<TextView>(ViewIds.declineButton)?.setOnClickListener {
                (SplashActivity.getInstance() as SplashActivity).finishAffinity()
            }
            // Guards against handling repeated taps once the terms were accepted
            var inProgress = false
            // With the box ticked, the acceptance is saved and the sheet dismissed, and inProgress
            // stays true so later taps do nothing. With the box unticked, inProgress is reset and
            // a toast asks for acceptance.
            requireView().findViewById<FrameLayout>(ViewIds.acceptLayout)?.setOnClickListener {

                if (!inProgress) {
                    inProgress = true
                    if (requireView().findViewById<CheckBox>(ViewIds.checkBox)?.isChecked == true) {
                        MyApplication.getInstance()?.getStorage()?.setAcceptTerms(true)

                        // Offline, the ad and the version check are skipped, and the permission
                        // screen opens after 1000 ms. Online, runPermissionFlow loads the app-open
                        // ad and checks the version first.
                        if (!AppLog.isInternetAvailable(SplashActivity.getInstance())) {

                            dialog?.dismiss()

                            Handler().postDelayed({
                                (SplashActivity.getInstance() as SplashActivity).openPermissionActivity()
                            }, 1000)
                        } else {

                            dialog?.dismiss()

                            (SplashActivity.getInstance() as SplashActivity).runPermissionFlow()

                        }
                    } else {
                        inProgress = false

                        Toast.makeText(
                            requireActivity(),
                            "please accept our terms and conditions.", Toast.LENGTH_SHORT
                        ).show()
                    }
                }


            }
        }
    }


    /**
     * checkAppVersion runs only when the listener reports onOpenAdFinished, so no routing happens
     * until that callback fires.
     */
    fun runPermissionFlow() {

        AdManager.Companion.loadAppOpenAd(this, object : AdManager.Companion.OnOpenAdsListener {
            override fun onOpenAdFinished() {

                checkAppVersion()

            }
        })
    }


    /**
     * Any error from dismissing the old sheet is swallowed, so a stale sheet never stops the new
     * one from showing.
     */
    fun showTermsSheet() {


        if (termsSheet != null) {
            try {
                termsSheet?.dismiss()
            } catch (ex: Throwable) {
            }
        }


        termsSheet = TermsBottomSheet().also {
            it.show(supportFragmentManager, "DeviceDialog")
        }


    }


    /**
     * Builds a new full-screen, non-cancelable dialog on each call, dismissing a showing one
     * first. With a null ctx, updateDialog becomes null and every later step does nothing, so no
     * dialog appears. Update starts selected, and touching either button moves the highlight
     * before its click runs.
     */
    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(ctx: Context?) {
        if (updateDialog?.isShowing == true) {
            updateDialog?.dismiss()
        }

        updateDialog = ctx?.let {
            Dialog(it, R.style.ThemeDialog).apply {
                setContentView(R.layout.dialog_update_app)
                setCancelable(false)
            }
        }


        val txtUpdateMessage = updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)

        val updateNow = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val later = updateDialog?.findViewById<TextView>(R.id.btnLater)
        appConfig?.apply {
            // Later is disabled when the app is suspended or the update is forced, leaving Update
            // as the only way out.
            later?.isEnabled = !isAppSuspended() && !isForceUpdate()

            // appConfig only decides whether a message is shown. The text itself is read from
            // MyApplication.readConfig().
            versionUpdateMsg?.takeIf { it.isNotBlank() && it.isNotEmpty() }?.also {

                txtUpdateMessage?.text =
                    "" + MyApplication.readConfig()?.versionUpdateMsg
            }

        }

        later?.isSelected = false
        updateNow?.isSelected = true

        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the highlight moves.
        fun selectLater(v: View, e: MotionEvent): Boolean {
            later?.isSelected = true
            updateNow?.isSelected = false
            return false
        }



        fun selectUpdate(v: View, e: MotionEvent): Boolean {
            later?.isSelected = false
            updateNow?.isSelected = true

            return false
        }

        later?.setOnTouchListener(::selectLater)
        updateNow?.setOnTouchListener(::selectUpdate)


        // Later skips the update and continues to the permission screen, which finishes this
        // activity.
        later?.setOnClickListener {


            updateDialog?.dismiss()
            openPermissionActivity()

        }

        // With no download URL, or no appConfig at all, the permission screen opens instead of a
        // link.
        updateNow?.setOnClickListener {
            updateDialog?.dismiss()
            appConfig?.run {
                val appUrl = versionDownloadUrl
                if (appUrl.isNullOrEmpty()) {
                    openPermissionActivity()
                } else {
                    try {
                        // Open the updated version link
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
                        startActivityForResult(intent, updateRequestCode)
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the link, fall back to the Play Store listing
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.tv.casting.lg.screenmirroring")
                        )
                        startActivityForResult(intent, updateRequestCode)
                    }
                }
            } ?: openPermissionActivity()
        }


        // Stretches the dialog window to fill the screen. This runs after setContentView and
        // before show.
        updateDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        updateDialog?.show()
    }


    /**
     * Back from the update link (request code updateRequestCode): the update dialog that Update
     * closed shows again, so the user can go on with Later or try Update again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == updateRequestCode) {
            updateDialog?.show()
        }
    }

    /**
     * instance must be set before fetchRemoteConfig, because the request task and the callbacks
     * read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        AppLog.setupWindow(this)
        instance = this
        fetchRemoteConfig()

    }

    /**
     * Starts the config request once per onCreate. Its result arrives only through adCallback,
     * which drives the rest of the splash flow.
     */
    private fun fetchRemoteConfig() {
        val url =
            "https://cdn.config.example/api.php?tenantId=YOUR_TENANT_ID&appId=YOUR_APP_ID&username=user@mail.example&password=YOUR_PASSWORD"

        ApiRequestTask(
            instance,
            11011,
            url,
            null,
            adCallback
        ).execute()

    }

    /**
     * Routing order: no config goes to the permission screen. A suspended app or a forced update
     * always shows the update dialog, whatever the versions. Otherwise the dialog appears only
     * when versionCheck is true and the remote version is newer than this build.
     */
    private fun checkAppVersion() {
        if (appConfig == null) {
            openPermissionActivity()
            return
        }
        if (appConfig?.takeIf { it.isAppSuspended() || it.isForceUpdate() } != null) {

             openUpdateDialog()
            return
        }

        // This build's version, fixed here and compared with the remote versionCode and
        // versionName. Both must be newer to prompt an update.
        val oldVersionCode = 7
        val oldVersionName = "1.6"
        AppLog.log("version1234_default", oldVersionName + "__-__" + oldVersionCode)
        // Example: versionCode 8 with versionName "1.7" passes both tests and shows the dialog.
        // versionCode 8 with "1.6", or versionCode 7 with any name, opens the permission screen.
        // With versionCheck false or absent, the permission screen opens.
        if (appConfig?.isVersionCheck == true) {
            val newVersionName = appConfig?.versionName
            // A missing or blank versionName goes to the permission screen without looking at
            // versionCode.
            if (newVersionName.isNullOrBlank() || newVersionName.isNullOrEmpty()) {
                openPermissionActivity()
                return
            }

            if (appConfig?.versionCode!! > oldVersionCode) {
                // Names are compared number by number, so "1.10" and "1.6.1" are both newer than
                // "1.6".
                if (MyApplication.isNewerVersion(newVersionName, oldVersionName)) {
                    // New version is available, show update dialog
                    openUpdateDialog()
                } else {
                    // No new version available
                    openPermissionActivity()
                }
            } else {
                openPermissionActivity()

            }

        } else {
            if (appConfig?.isVersionCheck == true && appConfig?.versionCode!! > oldVersionCode
            ) {
                openUpdateDialog()

            } else {
                openPermissionActivity()

            }
        }


    }

    /**
     * Handles the main config request. onResponse only parses into appConfig. Routing happens in
     * onSuccess, which onFailure also calls itself when a stored config exists.
     */
    private var adCallback = object : ApiRequestTask.RequestCallback {
        override fun showLoading() {


        }

        override fun onResponse(response: String?) {
            // A fresh AdConfig is made for each response, so fields missing from the JSON keep
            // AdConfig's defaults rather than values from a stored config.
            appConfig = AdConfig()
            if (!response.isNullOrEmpty()) {
                try {
                    val jsonResponse = JSONObject(response)
                    appConfig?.apply {
                        if (jsonResponse.has("adAppId")) {
                            setAdAppId(jsonResponse.getString("adAppId"))
                        }
                        if (jsonResponse.has("appPrivacyUrl")) {
                            // An empty value, or the text "null" in any case, is stored as an
                            // empty privacyUrl, so the terms sheet then builds no link.
                            if (!jsonResponse.getString("appPrivacyUrl").isNullOrEmpty()
                                && !(jsonResponse.getString("appPrivacyUrl")
                                    .equals("null", ignoreCase = true))
                            ) {
                                setPrivacyUrl(jsonResponse.getString("appPrivacyUrl"))
                            } else {

                                setPrivacyUrl("")
                            }
                        }
                        // Each ad key holds an array of objects with an adId. Exactly two entries
                        // fill the primary and the Alt id, and any other non-empty length uses
                        // only the first. An empty array or a null first entry is skipped, since
                        // isNull is true out of range. Example: [{"adId":"a"},{"adId":"b"}] sets a
                        // as primary and b as Alt.
                        if(AppState.ADS_ENABLED){
                            if (jsonResponse.has("adBanner")) {

                                val info: JSONArray = jsonResponse.getJSONArray("adBanner")
                                if (!info.isNull(0)) {
                                    if (info.length() == 2) {
                                        // Each entry is turned into a string and parsed again, so
                                        // both nested objects and strings holding a JSON object
                                        // are accepted. A missing adId throws JSONException.
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setBannerAdId(adObj1.getString("adId"))

                                        val adObj2 = JSONObject(info.get(1).toString())
                                        setBannerAdIdAlt(adObj2.getString("adId"))
                                    } else {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setBannerAdId(adObj1.getString("adId"))

                                    }
                                }
                            }
                            if (jsonResponse.has("adInterstitial")) {
                                val info: JSONArray = jsonResponse.getJSONArray("adInterstitial")
                                if (!info.isNull(0)) {

                                    if (info.length() == 2) {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setInterstitialAdId(adObj1.getString("adId"))

                                        val adObj2 = JSONObject(info.get(1).toString())
                                        setInterstitialAdIdAlt(adObj2.getString("adId"))
                                    } else {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setInterstitialAdId(adObj1.getString("adId"))

                                    }
                                }
                            }
                            if (jsonResponse.has("adReward")) {
                                val info: JSONArray = jsonResponse.getJSONArray("adReward")
                                if (!info.isNull(0)) {
                                    if (info.length() == 2) {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setRewardAdId(adObj1.getString("adId"))

                                        val adObj2 = JSONObject(info.get(1).toString())
                                        setRewardAdIdAlt(adObj2.getString("adId"))
                                    } else {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setRewardAdId(adObj1.getString("adId"))

                                    }
                                }
                            }

                            if (jsonResponse.has("adAppOpen")) {
                                val info: JSONArray = jsonResponse.getJSONArray("adAppOpen")
                                if (!info.isNull(0)) {
                                    if (info.length() == 2) {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setAppOpenAdId(adObj1.getString("adId"))

                                        val adObj2 = JSONObject(info.get(1).toString())
                                        setAppOpenAdIdAlt(adObj2.getString("adId"))
                                    } else {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setAppOpenAdId(adObj1.getString("adId"))

                                    }
                                }
                            }
                            if (jsonResponse.has("adNative")) {
                                val info: JSONArray = jsonResponse.getJSONArray("adNative")
                                if (!info.isNull(0)) {
                                    if (info.length() == 2) {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setNativeAdId(adObj1.getString("adId"))

                                        val adObj2 = JSONObject(info.get(1).toString())
                                        setNativeAdIdAlt(adObj2.getString("adId"))
                                    } else {
                                        val adObj1 = JSONObject(info.get(0).toString())
                                        setNativeAdId(adObj1.getString("adId"))

                                    }
                                }
                            }

                        }
                        // getBoolean also accepts the strings "true" and "false". Any other value
                        // throws and ends parsing.
                        if (jsonResponse.has("versionCheck")) {
                            setVersionCheck(jsonResponse.getBoolean("versionCheck"))
                        }
                        if (jsonResponse.has("versionCode")) {
                            // Read with optInt, so 8, "8" and "8.0" in the JSON become 8, and a
                            // value that is no number 0.
                            setVersionCode(jsonResponse.optInt("versionCode"))
                        }
                        if (jsonResponse.has("versionName")) {
                            setVersionName(jsonResponse.getString("versionName"))
                        }
                        if (jsonResponse.has("versionDownloadUrl")) {
                            setVersionDownloadUrl(jsonResponse.getString("versionDownloadUrl"))
                        }
                        if (jsonResponse.has("versionForceUpdate")) {
                            setVersionForceUpdate(jsonResponse.getBoolean("versionForceUpdate"))
                        }
                        if (jsonResponse.has("isAppSuspend")) {
                            setAppSuspended(jsonResponse.getBoolean("isAppSuspend"))
                        }
                        if (jsonResponse.has("versionUpdateMsg")) {
                            setVersionUpdateMsg(jsonResponse.getString("versionUpdateMsg"))
                        }
                        if (jsonResponse.has("externalPrimaryAPI")) {
                            setExternalPrimaryApi(jsonResponse.getString("externalPrimaryAPI"))
                        }
                        // Only an array counts here. Its first entry is read as a string and
                        // parsed as a JSON object to look for downloadUrl.
                        if (jsonResponse.has("versionUpdateMsgImage")) {
                            val versionUpdateMsgImage = jsonResponse.get("versionUpdateMsgImage")
                            if (versionUpdateMsgImage is JSONArray) {
                                if (!versionUpdateMsgImage.isNull(0)) {

                                    val jsonArrayObject = versionUpdateMsgImage.getString(0)
                                    val imageEntry = JSONObject(jsonArrayObject)
                                    if (imageEntry.has("downloadUrl")) {

                                        setUpdateImageDownloadUrl(imageEntry.getString("downloadUrl"))
                                    }
                                }
                            }
                        }
                        if (jsonResponse.has("externalThirdAPI")) {
                            setExternalThirdApi(jsonResponse.getString("externalThirdAPI"))
                        }


                        // Fetch the additional ad ids from the third-party endpoint
if(AppState.ADS_ENABLED) {
    // When the third-party URL is non-blank, a second request goes out with SplashAdCallback,
    // which writes its ids into this same appConfig.
    appConfig?.externalThirdApi?.apply {
        if (appConfig?.externalThirdApi.isNullOrBlank().not()) {
            ApiRequestTask(
                getInstance(),
                11011,
                appConfig?.externalThirdApi,
                null,
                SplashAdCallback(this@SplashActivity)
            ).execute()
        }
}
}
                    }
                } catch (e: JSONException) {
                    // Parsing stops at the key that threw. appConfig keeps the fields set so far
                    // and stays non-null.
                    e.printStackTrace()
                }
            } else {

                // An empty reply falls back to the stored config. If readConfig throws, the fresh
                // AdConfig stays. With nothing stored, appConfig becomes null and checkAppVersion
                // opens the permission screen.
                val localConfig = MyApplication.getInstance()?.getStorage()?.remoteConfig
                if (!localConfig.isNullOrEmpty()) {
                    try {
                        appConfig = MyApplication.readConfig()


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    appConfig = null
                }
            }

        }

        // With a stored config, the blank AdConfig is kept if readConfig throws, and onSuccess is
        // called directly so the normal routing runs. Without one, the permission screen opens
        // after 1000 ms and the terms sheet is not shown.
        override fun onFailure(error: String?, responseCode: Int) {
            val localConfig = MyApplication.getInstance()?.getStorage()?.remoteConfig
            if (!localConfig.isNullOrEmpty()) {
                appConfig = AdConfig()
                try {
                    appConfig = MyApplication.readConfig()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                onSuccess()
            } else {
                Handler().postDelayed({ openPermissionActivity() }, 1000)
            }
        }

        // Saves appConfig as Gson JSON through setRemoteConfig, the value the empty-reply and
        // failure paths check. Then it routes: if the terms were already accepted it calls
        // runPermissionFlow, otherwise it shows the terms sheet.
        override fun onSuccess() {


            if (appConfig != null) {

                MyApplication.getInstance()?.getStorage()?.setRemoteConfig(Gson().toJson(appConfig))


                try {
                    // Unless AppState.skipAdKeyUpdate is set, logs the meta-data value named by
                    // str_old_ad_mob_key. It then puts adAppId into that ApplicationInfo's
                    // metaData bundle, but only when adAppId is non-empty and not the text "null".
                    if(!AppState.skipAdKeyUpdate) {
                        // Getting the data from pm
                        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                        )
                        val metaData = applicationInfo.metaData
                        AppLog.log(
                            "SplashActivity",
                            "Old Ad Unit KEY ----> : " + metaData.getString(resources.getString(R.string.str_old_ad_mob_key))
                        )
                        if (appConfig?.adAppId != null && appConfig?.adAppId != "null"
                            && appConfig?.adAppId.isNullOrEmpty().not()
                        ) {
                            // update the new AD unit into app
                            applicationInfo.metaData.putString(
                                resources.getString(R.string.str_old_ad_mob_key),
                                appConfig?.adAppId
                            )
                            AppLog.log(
                                "SplashActivity",
                                "New Ad Unit KEY ----> : " + metaData.getString(resources.getString(R.string.str_old_ad_mob_key))
                            )
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            if (MyApplication.getInstance()?.getStorage()?.isAcceptTerms == true) {
                runPermissionFlow()
            } else {
                showTermsSheet()
            }


        }

        override fun getHeaders(): HashMap<String, String>? {
            return null
        }

        override fun getCookies(): RequestBody? {
            return null
        }


    }


    /**
     * NEW_TASK is set because the intent is built from instance. finish() keeps Back from
     * returning to the splash.
     */
    private fun openPermissionActivity() {
        val intent = Intent(instance, PermissionActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Uses instance as the dialog context. After onCreate, instance is this activity, so the
     * dialog belongs to it.
     */
    private fun openUpdateDialog() {
        showUpdateDialog(instance)

    }


}

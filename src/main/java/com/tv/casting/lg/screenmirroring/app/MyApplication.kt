/*
 * Sets up ads, crash reporting and push messaging when the process starts, then loads a remote
 * JSON config into a shared AdConfig and may ask the user to update the app. The companion holds
 * process-wide state: the instance set in onCreate, the current AdConfig and a lazily built
 * AppPrefs. On a fetch, configListener works in steps: showLoading puts in a fresh AdConfig,
 * onResponse copies known keys onto it, and onSuccess saves it to preferences as JSON and runs
 * checkForUpdate. checkForUpdate may then open the update dialog on the activity that
 * AppOpenManager reports as current, and readConfig parses the saved copy back.
 */
package com.tv.casting.lg.screenmirroring.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.WindowManager
import android.widget.TextView
import androidx.multidex.MultiDex
import com.castsdk.device.ConnectableDevice
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.gson.Gson
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.onesignal.OneSignal
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.utils.ApiRequestTask
import com.tv.casting.lg.screenmirroring.utils.AppLog
import com.tv.casting.lg.screenmirroring.utils.AppOpenManager
import com.tv.casting.lg.screenmirroring.utils.AppPrefs
import com.tv.casting.lg.screenmirroring.utils.AppState
import model.AdConfig
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyApplication : Application() {
    /**
     * Companion Object
     */
    companion object {

        /**
         * Instance of MyApplication
         */
        private var instance: MyApplication? = null

        /**
         * The in-memory config for the whole process. It is replaced on each fetch by showLoading,
         * and the update check and dialog both read it.
         */
        private var config: AdConfig? = null

        /**
         * Shared by every caller of getStorage and built on first use from the Application itself.
         * It is null until then.
         */
        @SuppressLint("StaticFieldLeak")
        private var storage: AppPrefs? = null

        /**
         * Returns the application context, or the instance itself when it has none yet
         */
        fun getAppContext(): Context {
            // Both branches use !!, so calling this before onCreate has set instance throws a
            // NullPointerException.
            return if (getInstance()?.applicationContext != null) {
                getInstance()!!.applicationContext
            } else {
                getInstance()!!
            }
        }

        /**
         * Returns the instance of MyApplication
         *
         * @return [MyApplication]
         */
        @Synchronized
        fun getInstance(): MyApplication? {
            return instance
        }

        /**
         * Returns the current ad config
         *
         * @return [AdConfig]
         */
        fun getConfig(): AdConfig? {
            return config
        }

        /**
         * Inside the companion, this.config is the companion's field, so the parameter is copied
         * into the shared config.
         */
        fun setConfig(config: AdConfig?) {
            this.config = config
        }

        /**
         * Parses the config stored in the preferences
         */
        @JvmStatic
        fun readConfig(): AdConfig? {
            // Gson returns null for null or empty input, so this is null until a config is stored.
            return Gson().fromJson(
                getInstance()?.getStorage()?.getRemoteConfig(),
                AdConfig::class.java
            )
        }

        /**
         * Whether version name [newName] is above [oldName], compared number by number: "1.10" is
         * above "1.6", and "1.6.1" above "1.6". A part that starts with no digit counts as 0.
         */
        fun isNewerVersion(newName: String, oldName: String): Boolean {
            // Each part keeps only its leading digits, so "10b" gives 10, and " 3 " is trimmed to
            // 3.
            val newParts = newName.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val oldParts = oldName.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            // Missing parts count as 0, so "2" and "2.0" are equal. When no index differs, the
            // names are equal and the result is false.
            val first = (0 until maxOf(newParts.size, oldParts.size))
                .firstOrNull { newParts.getOrElse(it) { 0 } != oldParts.getOrElse(it) { 0 } } ?: return false
            // The first differing part decides. For "1.6.1" against "1.6", index 2 holds 1 against
            // a padded 0, so the result is true.
            return newParts.getOrElse(first) { 0 } > oldParts.getOrElse(first) { 0 }
        }

    }

    /**
     * A mutable list shared through the application instance. Nothing in this class reads it or
     * writes to it.
     */
    var devices: ArrayList<ConnectableDevice> = ArrayList()

    /**
     * Created in onCreate. Its getCurrentActivity gives the update dialog a window to attach to.
     */
    private var appOpenManager: AppOpenManager? = null

    /**
     * Any caller gets the same companion-level AppPrefs. It is created lazily on the first call.
     */
    fun getStorage(): AppPrefs? {
        if (storage == null) {
            storage = AppPrefs(this)
        }
        return storage
    }


    /**
     * Decides whether to show the update dialog from the current config. It returns quietly when
     * no config has been loaded.
     */
    private fun checkForUpdate() {

        val cfg = config ?: return
        // A forced update or a suspended app skips every version test below and goes straight to
        // the dialog.
        if (!cfg.isForceUpdate() && !cfg.isAppSuspended()) {
            val currentVersion = "1.6" + "__-__" + 7
            AppLog.log("version1234_default", currentVersion)
            // Without a force flag, all of these must hold: versionCheck is on, versionName is not
            // blank, versionCode is above 7, and versionName is newer than "1.6". For example,
            // name "1.7" with code 8 shows the dialog, while "1.6.0" with code 9 does not.
            if (!cfg.isVersionCheck()) return
            val versionName = cfg.getVersionName()
            if (versionName.isNullOrBlank()) return
            if (versionName.isNullOrEmpty()) return
            if (cfg.getVersionCode() <= 7) return
            if (!isNewerVersion(versionName, "1.6")) return
        }
        showUpdateDialogForApp()
    }

    /**
     * Callbacks for the config request. Values parsed in onResponse land only if config is
     * non-null, which showLoading ensures by setting a new AdConfig.
     */
    private val configListener = object : ApiRequestTask.RequestCallback {
        override fun showLoading() {
            // Starts each fetch from defaults, so keys absent from the response keep AdConfig's
            // initial values and not the ones from the last fetch.
            config = AdConfig()
        }

        // Saves the parsed config before the update check, so readConfig and the dialog's message
        // see this response's values.
        override fun onSuccess() {
            if (config != null) {
                val json = Gson().toJson(config)
                getInstance()?.getStorage()?.setRemoteConfig(json)
            }
            try {
                // When AppState.skipAdKeyUpdate is set, the manifest metadata is not touched, but
                // the config is still stored and checked.
                if (!AppState.skipAdKeyUpdate) {
                    val pm = packageManager
                    val applicationInfo =
                        pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    val bundle = applicationInfo.metaData
                    AppLog.log(
                        "MyApplication",
                        "Old Ad Unit KEY ----> : " + bundle.getString(
                            resources.getString(R.string.str_old_ad_mob_key)
                        )
                    )

                    val adMobKey: String? = config?.getAdAppId()
                    // A missing, empty or literal "null" ad app id leaves the metadata value as it
                    // was.
                    if (adMobKey != null && adMobKey != "null" && adMobKey.isNotEmpty()) {
                        bundle.putString(resources.getString(R.string.str_old_ad_mob_key), adMobKey)
                        AppLog.log(
                            "MyApplication",
                            "New Ad Unit KEY ----> : " + bundle.getString(
                                resources.getString(R.string.str_old_ad_mob_key)
                            )
                        )
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Runs whether or not the metadata step threw NameNotFoundException.
            checkForUpdate()
        }

        override fun getHeaders(): HashMap<String, String>? {
            return null
        }

        override fun getCookies(): RequestBody? {
            return null
        }

        override fun onFailure(failureMessage: String?, statusCode: Int) {
        }

        // One try block covers every key, so a JSONException partway through, such as an ad entry
        // with no "adId", leaves the later keys unparsed.
        override fun onResponse(responseMessage: String?) {
            if (responseMessage == null) return

            try {
                val json =
                    JSONObject(responseMessage)

                if (json.has("adAppId")) {
                    config?.setAdAppId(json.getString("adAppId"))
                }
                if (json.has("appPrivacyUrl")) {
                    // An empty value, or the text "null" in any case, is stored as an empty
                    // privacy URL. Any other value is stored as given.
                    if (json.getString("appPrivacyUrl")
                            .isNotEmpty() && !json.getString("appPrivacyUrl")
                            .equals("null", true)
                    ) {
                        config?.setPrivacyUrl(json.getString("appPrivacyUrl"))
                    } else {
                        config?.setPrivacyUrl("")
                    }
                }
                // When ads are disabled, all ad unit keys are ignored and config keeps its default
                // ad ids.
                if (AppState.ADS_ENABLED) {
                    if (json.has("adBanner")) {
                        val adEntries = json.getJSONArray("adBanner")

                        // isNull(0) is also true for an empty array, so an empty list sets
                        // nothing.
                        if (!adEntries.isNull(0)) {
                            // Exactly two entries fill the primary and the alternate id. One
                            // entry, or three or more, sets only the primary from the first entry.
                            if (adEntries.length() == 2) {
                                // The entry is turned into text and parsed again, so both a nested
                                // object and a string that holds JSON are accepted.
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setBannerAdId(first.getString("adId"))
                                val second =
                                    JSONObject(adEntries.get(1).toString())
                                config?.setBannerAdIdAlt(second.getString("adId"))
                            } else {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setBannerAdId(first.getString("adId"))
                            }
                        }
                    }
                    // Same one-or-two entry rule as the banner list, for interstitial ids.
                    if (json.has("adInterstitial")) {
                        val adEntries = json.getJSONArray("adInterstitial")

                        if (!adEntries.isNull(0)) {
                            if (adEntries.length() == 2) {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setInterstitialAdId(first.getString("adId"))
                                val second =
                                    JSONObject(adEntries.get(1).toString())
                                config?.setInterstitialAdIdAlt(second.getString("adId"))
                            } else {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setInterstitialAdId(first.getString("adId"))
                            }
                        }
                    }
                    // Same rule for reward ids.
                    if (json.has("adReward")) {
                        val adEntries = json.getJSONArray("adReward")

                        if (!adEntries.isNull(0)) {
                            if (adEntries.length() == 2) {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setRewardAdId(first.getString("adId"))
                                val second =
                                    JSONObject(adEntries.get(1).toString())
                                config?.setRewardAdIdAlt(second.getString("adId"))
                            } else {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setRewardAdId(first.getString("adId"))
                            }
                        }
                    }
                    // Same rule for app-open ids.
                    if (json.has("adAppOpen")) {
                        val adEntries = json.getJSONArray("adAppOpen")

                        if (!adEntries.isNull(0)) {
                            if (adEntries.length() == 2) {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setAppOpenAdId(first.getString("adId"))
                                val second =
                                    JSONObject(adEntries.get(1).toString())
                                config?.setAppOpenAdIdAlt(second.getString("adId"))
                            } else {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setAppOpenAdId(first.getString("adId"))
                            }
                        }
                    }
                    // Same rule for native ids.
                    if (json.has("adNative")) {
                        val adEntries = json.getJSONArray("adNative")

                        if (!adEntries.isNull(0)) {
                            if (adEntries.length() == 2) {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setNativeAdId(first.getString("adId"))
                                val second =
                                    JSONObject(adEntries.get(1).toString())
                                config?.setNativeAdIdAlt(second.getString("adId"))
                            } else {
                                val first =
                                    JSONObject(adEntries.get(0).toString())
                                config?.setNativeAdId(first.getString("adId"))
                            }
                        }
                    }
                }

                // getBoolean accepts true/false or the strings "true"/"false". Any other value
                // throws and stops the rest of the parsing.
                if (json.has("versionCheck")) {
                    config?.setVersionCheck(json.getBoolean("versionCheck"))
                }
                if (json.has("versionCode")) {
                    // optInt reads 7, "7" and "7.0" as 7, and a value that is no number as 0.
                    config?.setVersionCode(json.optInt("versionCode"))
                }
                if (json.has("versionName")) {
                    config?.setVersionName(json.getString("versionName"))
                }
                if (json.has("versionDownloadUrl")) {
                    config?.setVersionDownloadUrl(json.getString("versionDownloadUrl"))
                }
                if (json.has("versionForceUpdate")) {
                    config?.setVersionForceUpdate(json.getBoolean("versionForceUpdate"))
                }
                if (json.has("isAppSuspend")) {
                    config?.setAppSuspended(json.getBoolean("isAppSuspend"))
                }
                if (json.has("versionUpdateMsg")) {
                    config?.setVersionUpdateMsg(json.getString("versionUpdateMsg"))
                }
                if (json.has("externalPrimaryAPI")) {
                    config?.setExternalPrimaryApi(json.getString("externalPrimaryAPI"))
                }
                if (json.has("versionUpdateMsgImage")) {
                    // Read as a plain value, because only an array form is used. A string or
                    // object here is skipped without error.
                    val versionUpdateMsgImage = json["versionUpdateMsgImage"]

                    if (versionUpdateMsgImage is JSONArray) {
                        if (!versionUpdateMsgImage.isNull(0)) {
                            // getString on an object element returns its JSON text, which is
                            // parsed again here to read "downloadUrl".
                            val imageEntry =
                                JSONObject(versionUpdateMsgImage.getString(0))
                            if (imageEntry.has("downloadUrl")) {
                                config?.setUpdateImageDownloadUrl(imageEntry.getString("downloadUrl"))
                            }

                        }
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Sends the config request with configListener as the callback. The result arrives through the
     * listener and is not returned here.
     */
    private fun fetchConfig() {
        ApiRequestTask(
            applicationContext,
            11011,
            "https://cdn.config-host.example/api.php?tenantId=YOUR_TENANT_ID&appId=YOUR_APP_ID&username=user@mail.example&password=YOUR_PASSWORD",
            null,
            configListener
        ).execute()
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes from secondary dex files can be
     * loaded later during startup.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Set first, because getStorage lookups through instance, and getAppContext, need it in
        // the steps below.
        instance = this

        // Initialization runs asynchronously. The callback only logs the status it receives.
        MobileAds.initialize(this) { initializationStatus ->
            logInitStatus(
                initializationStatus
            )
        }
        val testDeviceIds = listOf(
            "B351C7038D1F8292996ADCFB81A15CB9",
            "07C38A3D0842FC2AB095C335CDDD134C",
            "00EB367E44870014E3B3F9A6745CE2D0",
            "5E0EE6C2981668718AB79CD675356128"
        )
        // Ad requests made on the devices with the listed ids are treated as test requests.
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)
        appOpenManager = AppOpenManager(this)

        // Starts analytics and crash reporting with the key from resources. The Crashes queries
        // that follow discard their results.
        AppCenter.start(
            this, getString(R.string.STR_APP_CENTER_KEY),
            Analytics::class.java, Crashes::class.java
        )
        Crashes.hasCrashedInLastSession()
        Crashes.getLastSessionCrashReport()
        Crashes.hasReceivedMemoryWarningInLastSession()
        Crashes.setEnabled(true)


        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(
            OneSignal.LOG_LEVEL.VERBOSE,
            OneSignal.LOG_LEVEL.NONE
        )


        // OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")


        // A fetch happens only when the stored value is non-null and empty. A null value or any
        // saved config skips it, so a saved config is not refreshed here.
        val remoteConfig = instance?.getStorage()?.getRemoteConfig()
        if (remoteConfig != null && remoteConfig.isEmpty()) {
            AppLog.log("MyApplication", "onCreate if...: ")
            fetchConfig()
        } else {
            AppLog.log("MyApplication", "onCreate else...: ")
        }
    }

    /**
     * When AppOpenManager or its current activity is null, showUpdateDialog gets null and nothing
     * is shown.
     */
    private fun showUpdateDialogForApp() {
        // A dialog needs an activity's window, so it goes on the screen the user is on.
        showUpdateDialog(appOpenManager?.getCurrentActivity())
    }

    /**
     * Kept so a later call can dismiss a dialog that is still showing before it builds a new one.
     */
    private var updateDialog: Dialog? = null

    /**
     * call to show update dialog when new update is available
     */

    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(context: Context?) {

        // Dismisses a dialog that is still open, so repeated checks do not stack dialogs.
        if (updateDialog != null && updateDialog!!.isShowing) {
            updateDialog!!.dismiss()
        }

        // A null context leaves updateDialog null, and every later step becomes a no-op.
        updateDialog =
            context?.let { Dialog(it, R.style.ThemeDialog) }

        updateDialog?.setContentView(R.layout.dialog_update_app)
        // Back and outside taps do not close it. Only the buttons do.
        updateDialog?.setCancelable(false)

        val txtUpdateMessage: TextView? = updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)
        val btnUpdate: TextView? = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val btnLater: TextView? = updateDialog?.findViewById<TextView>(R.id.btnLater)

        val cfg = config
        if (cfg != null) {
            // On a forced update or a suspended app, the Later button is disabled, and since the
            // dialog cannot be cancelled, only Update remains.
            btnLater?.isEnabled = !cfg.isForceUpdate() && !cfg.isAppSuspended()
            if (!cfg.getVersionUpdateMsg().isNullOrBlank()) {
                if (cfg.getVersionUpdateMsg()!!.isNotEmpty()) {
                    // The text comes from the copy saved in preferences through readConfig, even
                    // though the check above used the in-memory config.
                    txtUpdateMessage?.text =
                        "" + readConfig()?.getVersionUpdateMsg()
                }
            }
        }

        btnLater?.isSelected = false
        btnUpdate?.isSelected = true

        // The touch listeners only move the highlight and return false, so the click listeners
        // still receive the tap.
        btnLater?.setOnTouchListener { _, _ ->
            btnLater.isSelected = true
            btnUpdate?.isSelected = false
            return@setOnTouchListener false
        }

        btnUpdate?.setOnTouchListener { _, _ ->
            btnLater?.isSelected = false
            btnUpdate.isSelected = true
            return@setOnTouchListener false
        }

        btnLater?.setOnClickListener {
            btnLater.isSelected = true
            btnUpdate?.isSelected = false

            updateDialog?.dismiss()
        }

        btnUpdate?.setOnClickListener {
            btnLater?.isSelected = false
            btnUpdate.isSelected = true


            updateDialog?.dismiss()

            // The dialog is already dismissed, so a missing or blank download URL just closes it
            // without opening anything.
            val curConfig = config ?: return@setOnClickListener
            if (curConfig.getVersionDownloadUrl().isNullOrBlank())
                return@setOnClickListener
            if (curConfig.getVersionDownloadUrl()!!.isEmpty())
                return@setOnClickListener
            // When no app can handle the download URL, the fallback opens this package's store
            // page instead.
            try {
                (context as Activity).startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(curConfig.getVersionDownloadUrl())
                    ), 100
                )
            } catch (anfe: ActivityNotFoundException) {
                (context as Activity).startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.tv.casting.lg.screenmirroring")
                    ), 100
                )
            }


        }
        // Stretches the dialog window to fill the screen in both directions.
        updateDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        updateDialog?.show()
    }

    private fun logInitStatus(initializationStatus: InitializationStatus) {
        AppLog.log("TAG", "onInitializationComplete: $initializationStatus")
    }


}

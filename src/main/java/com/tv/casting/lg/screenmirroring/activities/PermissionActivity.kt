/*
 * Keeps the user on a permission screen until storage-read access is granted, then hands off to
 * MainActivity, with a native ad shown meanwhile. onCreate sets context, checks the permission
 * and, if it is already held, tries to open MainActivity before inflating the layout. Otherwise
 * the grant button runs checkPermission, which asks the system for whatever is still missing.
 * onRequestPermissionsResult either opens MainActivity or shows a blocking dialog whose button
 * runs the same check again. Views are found through findCachedView, which keeps each one found in
 * viewCache.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.Manifest.permission
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.nativead.NativeAd
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView
import com.tv.casting.lg.screenmirroring.utils.AdManager
import com.tv.casting.lg.screenmirroring.utils.AppLog
import adstyle.AdStyles
import java.util.LinkedHashMap

class PermissionActivity : AppCompatActivity() {
    /**
     * Maps layout IDs to views that were already found, so repeated lookups skip findViewById;
     * only non-null views are stored.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    private var context: Context? = null
    /**
     * Sent with every permission request and compared in onRequestPermissionsResult, so results
     * from other requests are ignored.
     */
    private val requestCode = 1002
    private var permissionDialog: AlertDialog? = null
    /**
     * Every check and request loops over this array, so adding an entry here extends both the
     * check and the request.
     */
    private var permissions = arrayOf(
        permission.READ_EXTERNAL_STORAGE
    )

    private fun checkPermission() {
        AppLog.log("permission_request12", "checkpermission")
        if (isPermissionMissing()) {
            requestMissingPermissions()
        } else {
            AppLog.log("Else", "Else")
            openMainActivity()
        }
    }

    /**
     * Returns true at the first permission not granted. Below API 23 (M) it returns false, since
     * permissions are granted at install there. context must already be set by onCreate, or the !!
     * throws.
     */
    private fun isPermissionMissing(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * On success the template is made visible and given default styles; on failure it is hidden
     * with INVISIBLE, which keeps its layout space. The casts need the layout to be set first.
     */
    private fun loadNativeAd() {
        AdManager.Companion.loadNativeAdWithFallback(this, object : AdManager.Companion.NativeCallback {


            override fun onNativeLoaded(ad: NativeAd?) {
                (findCachedView(R.id.id_native_template) as TemplateView).visibility = View.VISIBLE
                val styles =
                    AdStyles.AdStylesBuilder().build()
                (findCachedView(R.id.id_native_template) as TemplateView).apply {
                    setStyles(styles)
                    // With a null ad the template stays visible but gets no ad.
                    ad?.let { setNativeAd(it) }
                }
            }

            override fun onCallbackFailed() {
                (findCachedView(R.id.id_native_template) as TemplateView).visibility = View.INVISIBLE
            }
        })
    }


    /**
     * Runs the full check again, so a user who already granted access goes straight on to
     * MainActivity.
     */
    private fun onGrantClick(permissionActivity: PermissionActivity, view: View) {
        checkPermission()
    }


    /**
     * MainActivity opens only when the stored first-install flag is true; a null application or
     * storage counts as false, and this screen stays open. finish() removes this screen from the
     * back stack.
     */
    private fun openMainActivity() {
        if (MyApplication.getInstance()?.getStorage()?.isInstallAppFirstTime() == true) {
                   startActivity(
                Intent(context, MainActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
            )
            finish()
        }
    }

    /**
     * The dialog cannot be cancelled, so this button is the only way out of it; it dismisses the
     * dialog and then asks again for whatever is still missing.
     */
    private fun onDialogOk(permissionActivity: PermissionActivity, dialogInterface: DialogInterface, which: Int) {
        permissionDialog?.dismiss()
        checkPermission()
    }

    /**
     * Asks only for permissions not yet granted. For example, if the single storage entry is
     * denied, the array sent holds that one entry.
     */
    private fun requestMissingPermissions() {
        val missingPermissions = permissions.filter {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }

        requestPermissions(missingPermissions.toTypedArray(), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results from any other request code are ignored.
        if (requestCode == this.requestCode ) {
            // Results are handled in order. PERMISSION_GRANTED opens MainActivity. The first
            // denial shows a non-cancelable dialog and returns, so later results are not looked
            // at.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    openMainActivity()
                } else {
                    permissionDialog = AlertDialog.Builder(this.context)
                        .setTitle(R.string.str_required_permission)
                        .setCancelable(false)
                        .setMessage(getString(R.string.str_required_permission_msg))
                        .setPositiveButton(
                            this.resources.getString(R.string.yes)
                        ) { dialogInterface: DialogInterface, which: Int -> onDialogOk(this, dialogInterface, which) }
                        .create()
                    val alertDialog = permissionDialog
                    if (alertDialog != null) {
                        alertDialog.show()
                        return
                    }
                    return
                }
            }
        }
    }


    /**
     * For example, the first call for cont_grant uses findViewById and stores the result; the
     * second call returns it from the map. A missing view returns null and is not stored, so the
     * next call searches again.
     */
    fun findCachedView(id: Int): View? {
        val map = viewCache
        var view: View? = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view == null) {
                return null
            }
            map[id] = view
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Must be set before isPermissionMissing, which dereferences context.
        context = this
        // finish() inside openMainActivity does not stop onCreate, so the layout, ad and listener
        // below are still set up after the hand-off.
        if(!isPermissionMissing()){
            openMainActivity()
        }
        setContentView(R.layout.permission_activity)
        AppLog.setupWindow(this)
        loadNativeAd()

        (findCachedView(R.id.cont_grant) as RelativeLayout).setOnClickListener {
            onGrantClick(this,it)
        }
    }



    override fun onDestroy() {
        super.onDestroy()


    }

    override fun onResume() {
        super.onResume()


    }


}

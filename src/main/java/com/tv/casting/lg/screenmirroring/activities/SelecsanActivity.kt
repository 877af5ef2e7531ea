/*
 * Shows a menu screen with five image buttons and a native ad. Mirror and cast open MainActivity
 * with a "what" extra of "remote" or "cast" and close this screen. Privacy opens a URL from the
 * stored config, share opens a plain-text chooser, and rate shows the RateUs dialog. Back presses
 * go through an interstitial ad first, and the exit dialog appears only after that ad closes. Only
 * the ad callbacks use findCachedView; the buttons are found directly in onCreate.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.tv.casting.lg.screenmirroring.R
import com.tv.casting.lg.screenmirroring.app.MyApplication
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView
import com.tv.casting.lg.screenmirroring.utils.AdManager
import com.tv.casting.lg.screenmirroring.utils.CustomDialogs
import com.tv.casting.lg.screenmirroring.utils.DialogHelper
import adstyle.AdStyles
import rating.RateUs
import java.util.LinkedHashMap

class SelecsanActivity : AppCompatActivity() {
    /**
     * Filled lazily by findCachedView; only non-null views are stored.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    private var privacyButton: ImageView? = null
    private var shareButton: ImageView? = null
    private var rateButton: ImageView? = null
    private var mirrorButton: ImageView? = null
    private var castButton: ImageView? = null

    private fun loadNativeAd() {
        AdManager.Companion.loadNativeAdWithFallback(this, object : AdManager.Companion.NativeCallback {
            // INVISIBLE hides the template but keeps its layout space.
            override fun onCallbackFailed() {
                (findCachedView(R.id.id_native_template) as TemplateView).visibility = View.INVISIBLE
            }

            override fun onNativeLoaded(ad: NativeAd?) {
                (findCachedView(R.id.id_native_template) as TemplateView).visibility = View.VISIBLE
                val styles =
                    AdStyles.AdStylesBuilder().build()
                (findCachedView(R.id.id_native_template) as TemplateView).apply {
                    setStyles(styles)
                    // A null ad leaves the template visible but empty.
                    ad?.let { setNativeAd(it) }
                }
            }


        })
    }

    /**
     * finish() drops this screen from the back stack once MainActivity has been started.
     */
    private fun onMirrorClick(selecsanActivity: SelecsanActivity, view: View) {
        val intent = Intent(selecsanActivity, MainActivity::class.java)
        intent.putExtra("what", "remote")
        selecsanActivity.startActivity(intent)
        selecsanActivity.finish()
    }

    private fun onCastClick(selecsanActivity: SelecsanActivity, view: View) {
        val intent = Intent(selecsanActivity, MainActivity::class.java)
        intent.putExtra("what", "cast")
        selecsanActivity.startActivity(intent)
        selecsanActivity.finish()
    }

    private fun onPrivacyClick(selecsanActivity: SelecsanActivity, view: View) {
        Log.e("TAG", "onCreate: ####")
        // Opens the privacy page from the ad config in whichever app handles VIEW for that URI.
        // Before a config is stored, or with no privacy URL in it, there is no page to open.
        val privacyUrl = MyApplication.readConfig()?.privacyUrl
        if (privacyUrl.isNullOrEmpty()) return
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
        selecsanActivity.startActivity(intent)
    }

    /**
     * Sends plain text with the app name as the subject; the chooser lets the user pick the target
     * app.
     */
    private fun onShareClick(selecsanActivity: SelecsanActivity, view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, selecsanActivity.resources.getString(R.string.app_name))
        // The pieces are joined first, then trimIndent removes the blank first and last lines and
        // the indent they share.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "\n                ${"" +
                    "\nLet me recommend you this application\n\n" +
                    "https://play.google.com/store/apps/details?id=com.tv.casting.lg.screenmirroring\n                " +
                    "" +
                    "\n                "}\n                ".trimIndent()
        )
        selecsanActivity.startActivity(Intent.createChooser(intent, "choose one"))
    }

    /**
     * Passes the shared bundle held by CustomDialogs to the rating dialog.
     */
    private fun onRateClick(selecsanActivity: SelecsanActivity, view: View) {
        RateUs.show(selecsanActivity,CustomDialogs.bundle)
    }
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

    /**
     * super is not called, so back never closes the screen directly. The exit dialog appears only
     * once the interstitial reports onAdClosed.
     */
    override fun onBackPressed() {
        AdManager.Companion.showInterstitialAd(
            this@SelecsanActivity,
            true,
            object : AdManager.Companion.OnAdClosedListener {
                override fun onAdClosed() {
                DialogHelper(this@SelecsanActivity).showExitDialog(this@SelecsanActivity, ExitDialogCallback(this@SelecsanActivity))
                }
            })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecsan)


        // The lookups are not cached here; a missing ID leaves its field null, and the checks
        // below then skip that listener.
        privacyButton = findViewById(R.id.img_privacy_polilicy)
        shareButton = findViewById(R.id.img_share)
        rateButton = findViewById(R.id.img_rate_us)
        mirrorButton = findViewById(R.id.img_mirror)
        castButton = findViewById(R.id.img_cast)
        // Called after setContentView, so the template view exists when a callback arrives.
        loadNativeAd()
        if (mirrorButton != null) {
            mirrorButton!!.setOnClickListener {
                onMirrorClick(this,it)
            }
        }
        if (castButton != null) {
            castButton!!.setOnClickListener {
                onCastClick(this,it)
            }
        }
        if (privacyButton != null) {
            privacyButton!!.setOnClickListener {
                onPrivacyClick(this,it)
            }
        }
        if (shareButton != null) {
            shareButton!!.setOnClickListener {
                onShareClick(this,it)
            }
        }
        if (rateButton != null) {
            rateButton!!.setOnClickListener {
                onRateClick(this,it)
            }
        }
    }
}

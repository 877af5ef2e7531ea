/*
 * Handles the reply to the third-party ad-id request that SplashActivity's config parsing starts.
 * It writes the ids straight into the activity's shared appConfig. Keys present in the JSON
 * replace the primary banner, interstitial, native and app-open ids.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.util.Log
import com.tv.casting.lg.screenmirroring.utils.ApiRequestTask
import org.json.JSONException
import org.json.JSONObject
import okhttp3.RequestBody

class SplashAdCallback(private val activity: SplashActivity) : ApiRequestTask.RequestCallback {
    override fun showLoading() {
    }

    @Throws(JSONException::class)
    override fun onResponse(response: String?) {
        // appConfig is read when the reply arrives. If it is null, or the reply is blank, nothing
        // changes, and absent keys keep their earlier ids.
        val appConfig = activity.appConfig
        if (!response.isNullOrBlank()) {
            val jsonRoot = JSONObject(response)
            Log.e("SplashActivity", "parseJson: $jsonRoot")
            if (jsonRoot.has("banner")) {
                appConfig?.setBannerAdId(jsonRoot.getString("banner"))
            }
            if (jsonRoot.has("intrestial")) {
                appConfig?.setInterstitialAdId(jsonRoot.getString("intrestial"))
            }
            if (jsonRoot.has("native")) {
                appConfig?.setNativeAdId(jsonRoot.getString("native"))
            }
            if (jsonRoot.has("openapp")) {
                appConfig?.setAppOpenAdId(jsonRoot.getString("openapp"))
            }

        }
    }

    override fun onSuccess() {
    }

    override fun onFailure(error: String?, responseCode: Int) {
    }

    override fun getHeaders(): HashMap<String, String>? {
        return null
    }

    override fun getCookies(): RequestBody? {
        return null
    }

}

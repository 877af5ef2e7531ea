/*
 * Watches connectivity broadcasts and acts only on Wi-Fi changes. Losing Wi-Fi clears
 * MainActivity's connections, and regaining it restarts device search. Broadcasts without network
 * info, other network types and states other than connected or disconnected are ignored.
 */
package com.tv.casting.lg.screenmirroring.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val netInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
        if (netInfo != null && netInfo.type == ConnectivityManager.TYPE_WIFI) {

            if (NetworkInfo.State.DISCONNECTED == netInfo.state) {
                MainActivity.cleanupConnections()
            } else if (NetworkInfo.State.CONNECTED == netInfo.state) {
                MainActivity.startSearch()
            }
        }
    }
}

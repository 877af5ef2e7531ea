/*
 * Response listener for commands whose success or error needs no handling; both callbacks are
 * empty.
 */
package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.service.capability.listeners.ResponseListener
import com.castsdk.service.command.ServiceCommandError

class NoOpResponseListener : ResponseListener<Any?> {
    override fun onSuccess(`object`: Any?) {}

    override fun onError(error: ServiceCommandError?) {}
}

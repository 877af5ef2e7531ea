package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.service.capability.listeners.ResponseListener
import com.castsdk.service.command.ServiceCommandError

/**
 * Drops both the result and any error of the command.
 */
class ResponseIgnoringListener : ResponseListener<Any?> {
    override fun onSuccess(`object`: Any?) {}
    override fun onError(error: ServiceCommandError?) {
    }
}

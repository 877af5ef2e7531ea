/*
 * Logs the TV's text-input status under the fixed tag "TAG" on success and ignores errors. It
 * holds no state, so a single instance can be reused across requests.
 */
package com.tv.casting.lg.screenmirroring.activities

import com.castsdk.core.TextInputStatusInfo
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.lg.screenmirroring.utils.AppLog

class TextInputStatusLogger : TextInputControl.TextInputStatusListener {

        override fun onSuccess(textInputStatusInfo: TextInputStatusInfo?) {
            AppLog.log("TAG", "onSuccess: $textInputStatusInfo")
        }

        override fun onError(error: ServiceCommandError?) {

        }
    }

/*
 * Logs the JSON-file step and returns its Boolean result unchanged.
 */
package com.lantetix.core.services

import com.lantetix.core.services.providers.RFLog

internal object ModifyJsonResultFunction : (Boolean) -> Boolean {
    override fun invoke(success: Boolean): Boolean {
        RFLog.d("RFWorkManager", "modifyJsonFile map..")
        return success
    }

}

/*
 * Logs the polygon save outcome: success at debug level via Log, failure at error level via RFLog.
 */
package com.lantetix.core.services.providers

import android.util.Log

// Logs whether saving the polygon data succeeded
internal object PolygonSaveResultLogger : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Log.d("RFIncentiveProvider", "polygon data save successful")
        } else {
            RFLog.e("RFIncentiveProvider", "polygon data save failed")
        }
    }
}

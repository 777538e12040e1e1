/*
 * Logs an error through RFLog.e under the tripDisposable tag with an onError() message.
 */
package com.lantetix.core

import com.lantetix.core.services.providers.RFLog

internal object TripErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        RFLog.e("tripDisposable", "onError()", throwable)
    }
}

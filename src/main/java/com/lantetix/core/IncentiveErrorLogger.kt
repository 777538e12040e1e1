/*
 * Logs an error through RFLog.e under the incentiveDisposable tag with an onError() message, and
 * does nothing else.
 */
package com.lantetix.core

import com.lantetix.core.services.providers.RFLog

internal object IncentiveErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        RFLog.e(
            "incentiveDisposable",
            "onError()",
            throwable
        )
    }
}

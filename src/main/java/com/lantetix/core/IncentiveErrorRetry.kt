/*
 * Logs each error under the incentiveDisposable tag and returns true for every error, so as a
 * retry predicate it never stops.
 */
package com.lantetix.core

import com.lantetix.core.services.providers.RFLog

internal object IncentiveErrorRetry : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        RFLog.e("incentiveDisposable", "onErrorRetry()", throwable)
        return true
    }
}

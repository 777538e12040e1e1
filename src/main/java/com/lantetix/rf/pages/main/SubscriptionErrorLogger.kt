/*
 * Logs subscription errors at error level under the MainPresenter tag.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog

/**
 * Foutlogger voor de subscription.
 */
internal object SubscriptionErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = RFLog.e("MainPresenter", "subscription", e)
}

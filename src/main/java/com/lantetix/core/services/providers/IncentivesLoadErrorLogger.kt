package com.lantetix.core.services.providers

// Logs errors raised while loading incentives
internal object IncentivesLoadErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Hands the throwable to RFLog together with the message.
        RFLog.e("RFIncentiveProvider", "Error loading incentives", error)
    }
}

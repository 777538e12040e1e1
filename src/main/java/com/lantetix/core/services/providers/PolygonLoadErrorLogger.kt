package com.lantetix.core.services.providers

// Logs errors raised while loading polygon data
internal object PolygonLoadErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Hands the throwable to RFLog together with the message.
        RFLog.e("RFIncentiveProvider", "error loading polygon data", error)
    }
}

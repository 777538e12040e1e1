package com.lantetix.core.services.providers

// Logs errors raised while processing polygon data
internal object PolygonSaveErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Hands the throwable to RFLog together with the message.
        RFLog.e("RFIncentiveProvider", "Error processing polygon data", error)
    }
}

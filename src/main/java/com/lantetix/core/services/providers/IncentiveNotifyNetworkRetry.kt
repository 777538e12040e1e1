package com.lantetix.core.services.providers

/**
 * Network retry check for the incentive notify call.
 */
internal class IncentiveNotifyNetworkRetry(private val provider: RFHttpsProvider) :
    (Throwable, Int) -> Boolean {
    /**
     * The retry decision rests wholly on provider.onNetworkRetry; nothing is added here.
     */
    override fun invoke(throwable: Throwable, retryCount: Int): Boolean {
        return provider.onNetworkRetry(throwable, retryCount)
    }
}

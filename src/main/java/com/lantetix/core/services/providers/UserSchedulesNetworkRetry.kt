package com.lantetix.core.services.providers

/**
 * Network retry check for the user schedules download.
 */
internal class UserSchedulesNetworkRetry(private val provider: RFHttpsProvider) :
    (Throwable, Int) -> Boolean {
    /**
     * The retry decision rests wholly on provider.onNetworkRetry; nothing is added here.
     */
    override fun invoke(throwable: Throwable, retryCount: Int): Boolean {
        return provider.onNetworkRetry(throwable, retryCount)
    }
}

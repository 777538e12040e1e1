/*
 * Wraps the provider's onNetworkRetry as a function of the error and the retry count.
 */
package com.lantetix.rf.services.providers

internal class UUIDNetworkRetry(private val provider: RFHttpsProvider) : (Throwable, Int) -> Boolean {
    override fun invoke(throwable: Throwable, retryCount: Int): Boolean {
        return provider.onNetworkRetry(throwable, retryCount)
    }
}

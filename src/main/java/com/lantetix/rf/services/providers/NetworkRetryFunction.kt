/*
 * Wraps the provider's onNetworkRetry as a function of error and attempt count, returning its
 * Boolean.
 */
package com.lantetix.rf.services.providers

class NetworkRetryFunction(private val provider: RFHttpsProvider) : (Throwable, Int) -> Boolean {

    override fun invoke(error: Throwable, attempt: Int) = provider.onNetworkRetry(error, attempt)
}

/*
 * Turns RFHttpsProvider.onNetworkRetryNew into a function value that takes the error and the
 * attempt number.
 */
package com.lantetix.core.services.providers

class ClaimIncentiveRetry(private val receiver: RFHttpsProvider): (Throwable, Int) -> Boolean {
    override fun invoke(error: Throwable, attempt: Int): Boolean {
       return receiver.onNetworkRetryNew(error, attempt)
    }
}

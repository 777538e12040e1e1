/*
 * Lets the provider's network retry rule decide whether a failed offline-trip close is retried.
 */
package com.lantetix.core.services.providers

internal class CloseOfflineTripRetry(private val provider: RFHttpsProvider) :
    Function2<Throwable, Int, Boolean> {
    override fun invoke(error: Throwable, count: Int): Boolean = provider.onNetworkRetry(error, count)

}

/*
 * Retry predicate for offline trip creation, passing the error and time straight to
 * provider.onNetworkRetry.
 */
package com.lantetix.core.services.providers

@Suppress("FunctionName")
internal class CreateOfflineTripNetworkRetry(private val provider: RFHttpsProvider) : Function2<Throwable, Int, Boolean> {
    override fun invoke(it: Throwable, timeInMs: Int): Boolean = provider.onNetworkRetry(it, timeInMs)
}

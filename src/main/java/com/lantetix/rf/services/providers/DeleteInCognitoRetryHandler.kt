/*
 * Hands each failed attempt's error and retry count to provider.onNetworkRetry, which decides
 * whether to retry.
 */
package com.lantetix.rf.services.providers

internal class DeleteInCognitoRetryHandler(
    private val provider: RFHttpsProvider
) : Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, count: Int) = provider.onNetworkRetry(throwable, count)
}

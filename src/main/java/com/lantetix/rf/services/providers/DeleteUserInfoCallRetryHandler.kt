/*
 * Lets provider.onNetworkRetry decide, from the error and attempt count, whether the single-user
 * delete retries.
 */
package com.lantetix.rf.services.providers

internal class DeleteUserInfoCallRetryHandler(
    private val provider: RFHttpsProvider
) : Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, count: Int) = provider.onNetworkRetry(throwable, count)
}

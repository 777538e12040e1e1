/*
 * Lets provider.onNetworkRetry decide, from the error and count, whether asset requests retry.
 */
package com.lantetix.rf.services.providers

internal class GetAssetsRetryHandler(
    private val provider: RFHttpsProvider
) : Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, count: Int) = provider.onNetworkRetry(throwable, count)
}

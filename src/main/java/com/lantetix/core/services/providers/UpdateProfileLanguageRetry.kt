/*
 * Adapts the provider's onNetworkRetry into a predicate over a throwable and a retry count, for
 * profile language updates.
 */
package com.lantetix.core.services.providers

internal class UpdateProfileLanguageRetry(
    private val provider: RFHttpsProvider
) : Function2<Throwable, Int, Boolean> {

    override fun invoke(throwable: Throwable, retryCount: Int): Boolean =
        provider.onNetworkRetry(throwable, retryCount)
}

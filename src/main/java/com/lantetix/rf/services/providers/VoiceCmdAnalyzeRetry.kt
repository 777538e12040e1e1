/*
 * Adapts the provider's network retry decision to a (Throwable, Int) -> Boolean function.
 */
package com.lantetix.rf.services.providers

class VoiceCmdAnalyzeRetry(
        private val provider: RFHttpsProvider)
        : (Throwable, Int) -> Boolean
{
    override fun invoke(t: Throwable, retryCount: Int) : Boolean =
        provider.onNetworkRetry(t, retryCount)
}

/*
 * Lets the provider's onNetworkRetry decide whether a failed carrier check is retried.
 */
package com.lantetix.rf.services.providers


internal class CheckCarrierCallRetry(private val receiver: RFHttpsProvider): Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return this.receiver.onNetworkRetry(throwable, attempts)
    }
}

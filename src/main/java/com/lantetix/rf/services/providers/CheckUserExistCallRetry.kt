/*
 * Hands each failed user-exists attempt and its count to the provider's onNetworkRetry, returning
 * its choice.
 */
package com.lantetix.rf.services.providers


internal class CheckUserExistCallRetry(private val receiver: RFHttpsProvider): Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return this.receiver.onNetworkRetry(throwable, attempts)
    }
}

/*
 * Sends each failed user-status attempt and its count to the provider's onNetworkRetry for the
 * retry decision.
 */
package com.lantetix.rf.services.providers


internal class CheckCognitoUserStatusRetry(private val receiver: RFHttpsProvider): Function2<Throwable, Int, Boolean> {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return this.receiver.onNetworkRetry(throwable, attempts)
    }
}

/*
 * Passes each error and its count unchanged to provider.onNetworkRetry and returns that decision.
 */
package com.lantetix.core.services.providers

internal class SignUpUserNextRoundRetryCallback(private val provider: RFHttpsProvider) :
  (Throwable, Int) -> Boolean {

  override fun invoke(p1: Throwable, p2: Int) =
    provider.onNetworkRetry(p1, p2)
}

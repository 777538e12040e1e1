/*
 * Error handler that ignores every throwable passed to it.
 */
package com.lantetix.core.services.providers

private class RFIncentiveProviderRetrieveIncentivesOnError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}

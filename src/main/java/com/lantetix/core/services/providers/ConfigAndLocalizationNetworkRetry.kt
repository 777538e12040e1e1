/*
 * Retry predicate for config and localization calls; it defers entirely to
 * provider.onNetworkRetry.
 */
package com.lantetix.core.services.providers

internal class ConfigAndLocalizationNetworkRetry(private val provider: RFHttpsProvider) : Function2<Throwable, Int, Boolean> {
    override fun invoke(it: Throwable, timeInMs: Int): Boolean = provider.onNetworkRetry(it, timeInMs)
}

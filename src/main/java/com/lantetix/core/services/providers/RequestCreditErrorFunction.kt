/*
 * Turns any credit request error into an empty string, so the stream continues.
 */
package com.lantetix.core.services.providers

internal object RequestCreditErrorFunction : (Throwable) -> String {
    override fun invoke(it: Throwable): String = ""
}

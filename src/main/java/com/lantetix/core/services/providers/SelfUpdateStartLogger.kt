/*
 * Writes a debug start line, then returns its Boolean argument unchanged.
 */
package com.lantetix.core.services.providers

internal object SelfUpdateStartLogger : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean {
        RFLog.d("RFTripProvider", "self-update start")
        return it
    }
}

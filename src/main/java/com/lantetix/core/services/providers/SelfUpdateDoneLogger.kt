/*
 * Writes a debug line, then returns its Boolean argument unchanged.
 */
package com.lantetix.core.services.providers

internal object SelfUpdateDoneLogger : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean {
        RFLog.d("TripProvider", "self-update updated")
        return it
    }

}

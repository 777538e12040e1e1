/*
 * Destroys and clears the shared RFTripProvider instance, ignoring its input pair and always
 * returning true.
 */
package com.lantetix.core.services.providers

internal object ClearTripProviderOnStart : (Pair<Boolean, String>) -> Boolean {

    override operator fun invoke(it: Pair<Boolean, String>): Boolean {
        RFTripProvider.INSTANCE?.onDestroy()
        RFTripProvider.INSTANCE = null
        return true
    }
}

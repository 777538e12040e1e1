/*
 * Writes a Throwable as an error line; a null argument prints as "null".
 */
package com.lantetix.core.services.providers

internal object SelfUpdateErrorLogger : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        RFLog.e(
            "RFTripProvider",
            "Error in selfUpdate(): $e"
        )
    }
}

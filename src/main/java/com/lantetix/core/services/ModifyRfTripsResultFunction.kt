/*
 * Returns the rf_trips step's Boolean result as is, with no logging.
 */
package com.lantetix.core.services

internal object ModifyRfTripsResultFunction : (Boolean) -> Boolean {
    override fun invoke(success: Boolean): Boolean {
        return success
    }

}

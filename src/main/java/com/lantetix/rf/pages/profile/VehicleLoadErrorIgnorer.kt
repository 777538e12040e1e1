/*
 * Error callback that swallows every throwable without logging or rethrowing it.
 */
package com.lantetix.rf.pages.profile

internal object VehicleLoadErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Errors are ignored
    }
}

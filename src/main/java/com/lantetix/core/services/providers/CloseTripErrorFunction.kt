/*
 * Forwards any error from the close-trip stream, unchanged, to the callback as a failure.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.LanteTixCallback

internal class CloseTripErrorFunction(
    private val callback: LanteTixCallback.Result<Pair<Boolean, String>>
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        callback.onFailure(it)
    }
}

/*
 * Reports true to the callback if one is set, ignoring the received pair, including when it is
 * null.
 */
package com.lantetix.core

internal class LanteTixInternalTerminateTripSuccess(
    private val callback: LanteTixCallback.Result<Boolean>?
) : Function1<Pair<Boolean, String>?, Unit> {
    override fun invoke(obj: Pair<Boolean, String>?) {
        callback?.onResult(true)
    }
}

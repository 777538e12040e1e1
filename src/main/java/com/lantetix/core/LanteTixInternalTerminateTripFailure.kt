/*
 * Forwards a failure to the callback if one is set; when a callback is set, a null throwable
 * raises NullPointerException instead.
 */
package com.lantetix.core

internal class LanteTixInternalTerminateTripFailure(
    private val callback: LanteTixCallback.Result<Boolean>?
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        callback?.onFailure(e!!)
    }
}

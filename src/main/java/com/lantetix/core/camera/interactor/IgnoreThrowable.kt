/*
 * Discards any Throwable passed to it, doing nothing and returning Unit.
 */
package com.lantetix.core.camera.interactor

internal object IgnoreThrowable : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = Unit
}

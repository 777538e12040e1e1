/*
 * Passes any error it receives to the wrapped emitter's onError, which ends that emitter's Boolean
 * stream.
 */
package com.lantetix.core

import io.reactivex.ObservableEmitter

internal class LanguageEmitterErrorForwarder(
    private val emitter: ObservableEmitter<Boolean>
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        emitter.onError(throwable)
    }
}

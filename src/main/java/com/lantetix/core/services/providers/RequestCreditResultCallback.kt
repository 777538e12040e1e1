/*
 * Bridges the credit questions callback into an Rx emitter that emits one string and completes. A
 * failure becomes an empty string instead of an error.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.LanteTixCallback

import io.reactivex.ObservableEmitter

internal class RequestCreditResultCallback(
    private val emitter: ObservableEmitter<String>
) : LanteTixCallback.Result<String> {

    override fun onResult(result: String) {
        emitter.onNext(result)
        emitter.onComplete()
    }

    override fun onFailure(error: Throwable) {
        emitter.onNext("")
        emitter.onComplete()
    }
}

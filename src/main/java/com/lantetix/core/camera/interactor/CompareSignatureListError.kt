/*
 * Forwards whatever error it receives to the wrapped emitter, which ends that observable's stream
 * with the error.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter

private class CompareSignatureListError(private val emitter: ObservableEmitter<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>>) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        emitter.onError(e)
    }
}

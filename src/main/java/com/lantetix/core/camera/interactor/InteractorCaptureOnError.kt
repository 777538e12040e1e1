package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter

/**
 * InteractorCaptureOnError.kt
 *
 * Forwards errors that occur during the signature comparison to the emitter.
 */
class InteractorCaptureOnError(
    private val emitter: ObservableEmitter<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>>
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // After onError the emitter is terminated, so later onNext or onComplete calls are
        // ignored.
        emitter.onError(it)
    }
}

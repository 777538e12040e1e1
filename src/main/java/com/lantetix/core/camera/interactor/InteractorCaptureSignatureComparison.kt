package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

/**
 * InteractorCaptureSignatureComparison.kt
 *
 * Compares the first two face signatures with the third one. If either similarity is greater
 * than the threshold, emits true with the first face and the flipped second face; otherwise
 * emits false.
 */
class InteractorCaptureSignatureComparison(
    private val capture: InteractorCapture,
    private val threshold: Ref.FloatRef,
    private val emitter: ObservableEmitter<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>>,
) : (Array<*>) -> Unit {
    override fun invoke(results: Array<*>) {
        // results must hold at least three Pairs whose second is a FloatArray; any other shape
        // throws here.
        val sig1: FloatArray? = (results[0] as Pair<*, *>).second as FloatArray
        val sig2: FloatArray? = (results[1] as Pair<*, *>).second as FloatArray
        val sig3: FloatArray? = (results[2] as Pair<*, *>).second as FloatArray

        // Calculate the similarities between sig1 and sig3 and between sig2 and sig3
        val distance32 = capture.signatureSimilarity(sig1, sig3)
        val distance33 = capture.signatureSimilarity(sig2, sig3)

        // Only a similarity strictly greater than the threshold counts as a match; an equal value
        // or NaN falls through to false.
        if (!(distance32 > threshold.element) && !(distance33 > threshold.element)) {
            emitter.onNext(Triple(false, Pair(null, null), 0.0f))
            emitter.onComplete()
        } else {
            // On a match the emitted score is distance32 when it passed the threshold, otherwise
            // distance33.
            val score = if (distance32 > threshold.element) distance32 else distance33
            val bitmap1 = (results[0] as Pair<*, *>).first as Bitmap?
            val bitmap2 = ((results[1] as Pair<*, *>).first as Bitmap?)!!
            // bitmap2 must be non-null here, or the !! above throws before any flip.
            val bitmap2Flipped = capture.flip(
                bitmap2,
                -1.0f,
                1.0f,
                bitmap2.width / 2.0f,
                bitmap2.height / 2.0f
            )

            // Emit the result with the similarity value that passed
            emitter.onNext(Triple(true, Pair(bitmap1, bitmap2Flipped), score))
            emitter.onComplete()
        }
    }
}

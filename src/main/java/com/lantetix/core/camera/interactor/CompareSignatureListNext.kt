/*
 * Takes a batch of three bitmap and signature pairs and compares the first two signatures with the
 * third. It emits exactly one verdict triple and then completes the emitter. The threshold is read
 * through a shared FloatRef on each call, so the holder of that reference can change it between
 * calls.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

private class CompareSignatureListNext(
        private val verify: InteractorVerify,
        private val signatureSimilarityThreshold: Ref.FloatRef,
        private val emitter: ObservableEmitter<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>>
) : (Array<Any>) -> Unit {
    override fun invoke(signatures: Array<Any>) {
        val signature1 = (signatures[0] as Pair<Bitmap?, FloatArray>).second
        val signature2 = (signatures[1] as Pair<Bitmap?, FloatArray>).second
        val signature3 = (signatures[2] as Pair<Bitmap?, FloatArray>).second

        val similarity1 = verify.signatureSimilarity(signature1, signature3)
        val similarity2 = verify.signatureSimilarity(signature2, signature3)

        // One strict win is enough to pass: with a threshold of 0.8, similarities of 0.6 and 0.85
        // pass, yet the triple still reports 0.6 from the first comparison.
        if (similarity1 > signatureSimilarityThreshold.element || similarity2 > signatureSimilarityThreshold.element) {
            val bitmap1 = (signatures[0] as Pair<Bitmap?, FloatArray>).first
            val (bitmap2, _) = (signatures[1] as Pair<Bitmap?, FloatArray>)
            // The second entry's bitmap must be non-null here; its center point is passed to
            // verify's flip with -1 and 1.
            bitmap2!!.let {
                val x = it.width / 2f
                val y = it.height / 2f

                val flipped = with(verify) { it.flip(-1f, 1f, x, y) }
                emitter.onNext(Triple(true, Pair(bitmap1, flipped), similarity1))
                emitter.onComplete()
            }
        }else {
            emitter.onNext(Triple(false, Pair(null, null), 0f))
            emitter.onComplete()
        }
    }
}

package com.lantetix.core.camera.interactor

import android.graphics.Bitmap

/**
 * InteractorCapturePairWithFlipped.kt
 *
 * Transforms a signature array into a Pair combining it with the flipped face bitmap.
 */
class InteractorCapturePairWithFlipped(private val flippedFace: Bitmap?) :
    (FloatArray) -> Pair<Bitmap?, FloatArray?> {
    override fun invoke(it: FloatArray): Pair<Bitmap?, FloatArray?> {
        // The bitmap is fixed at construction; every signature mapped is paired with that same
        // bitmap.
        return Pair(flippedFace, it)
    }
}

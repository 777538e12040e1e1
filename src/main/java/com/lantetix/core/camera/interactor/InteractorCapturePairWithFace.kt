package com.lantetix.core.camera.interactor

import android.graphics.Bitmap

/**
 * InteractorCapturePairWithFace.kt
 *
 * Transforms a signature array into a Pair combining it with the face crop bitmap.
 */
class InteractorCapturePairWithFace(private val faceCropBitmap: Bitmap?) :
    (FloatArray) -> Pair<Bitmap?, FloatArray?> {
    override fun invoke(it: FloatArray): Pair<Bitmap?, FloatArray?> {
        // The bitmap is fixed at construction; every signature mapped is paired with that same
        // bitmap.
        return Pair(faceCropBitmap, it)
    }
}

/*
 * Pairs a computed signature with the flipped face bitmap given at construction, so the image
 * travels with its signature.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap

private class FlippedSignatureMapper(private val flippedFace: Bitmap) : (FloatArray) -> Pair<Bitmap, FloatArray> {
    override fun invoke(signaturePure: FloatArray): Pair<Bitmap, FloatArray> {
        return Pair(flippedFace, signaturePure)
    }
}

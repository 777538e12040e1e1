/*
 * Attaches the face crop bitmap given at construction to each computed signature, returning them
 * as a bitmap and signature pair.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap

private class SignatureMapper(private val faceCropBitmap: Bitmap) : (FloatArray) -> Pair<Bitmap, FloatArray> {
    override fun invoke(signaturePure: FloatArray): Pair<Bitmap, FloatArray> {
        return Pair(faceCropBitmap, signaturePure)
    }
}

/*
 * Supplies a FaceSignature on each call by passing the stored Context to FaceSignature.get.
 */
package com.lantetix.core.camera.interactor

import android.content.Context

import com.lantetix.core.utils.face.signature.FaceSignature

internal class SignatureEngineFactory(
    private val context: Context
) : () -> FaceSignature {

    override fun invoke(): FaceSignature {
        return FaceSignature.get(context)
    }
}

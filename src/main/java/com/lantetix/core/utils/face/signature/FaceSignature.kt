package com.lantetix.core.utils.face.signature

import android.content.Context
import android.graphics.Bitmap

import com.lantetix.core.services.providers.RFLog

import io.reactivex.Observable

/**
 * Extracts a [FloatArray] signature of a human face from the given [Bitmap]
 */
interface FaceSignature {

    /**
     * Releases resources held by the implementation.
     */
    fun onDestroy()

    fun generate(bitmap: Bitmap): Observable<FloatArray>

    companion object {
        val SIGNATURE_SIZE = 512

        operator fun get(context: Context): FaceSignature {
            RFLog.d("FaceSignature", "::get(Context)")
            // Always returns the TFLite implementation, whatever the context.
            return FaceSignatureTFLite(context)
        }
    }
}

/*
 * Returns a FacialDetection from its static get, using the stored Android context, on each call.
 */
package com.lantetix.core.camera.interactor

import android.content.Context
import com.lantetix.core.utils.face.detection.FacialDetection

internal class FaceDetectorProvider(private val context: Context) : () -> FacialDetection {
    override fun invoke(): FacialDetection {
        return FacialDetection.get(context)
    }
}

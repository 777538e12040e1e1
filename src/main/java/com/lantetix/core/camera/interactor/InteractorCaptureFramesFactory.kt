package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import java.util.Vector

/**
 * InteractorCaptureFramesFactory.kt
 *
 * Creates the list of captured frames.
 */
object InteractorCaptureFramesFactory : () -> Vector<Bitmap> {
    override fun invoke(): Vector<Bitmap> {
        // Vector synchronizes each single call, but not sequences of calls.
        return Vector()
    }
}

package com.lantetix.core.camera.interactor

import android.util.Log

/**
 * InteractorCaptureMirrorError.kt
 *
 * Logs errors of the mirror check.
 */
object InteractorCaptureMirrorError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // This only logs; no RESULT_CAPTURE event is sent when the mirror check fails.
        Log.e("InteractorCapture", "mirrorCheck - Error generating compareSignatureList: ${error.message}")
    }
}

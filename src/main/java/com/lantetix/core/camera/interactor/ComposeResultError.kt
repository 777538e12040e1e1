/*
 * Logs the message of an error raised while building the signature comparison, and does not
 * rethrow it.
 */
package com.lantetix.core.camera.interactor

import android.util.Log

private object ComposeResultError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.e("CameraInteractor_Verify", "mirrorCheck - Error generating compareSignatureList: ${it.message}")
    }
}

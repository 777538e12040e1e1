/*
 * Turns the comparison verdict triple into a RESULT_VERIFY event on the shared verify object. The
 * VerifyResult combines the verdict with state read from verify: candidates, copies of both
 * reference maps, the unrecognized values, the frames and the real faces. The verdict flag, both
 * bitmaps and the similarity score fill the last three fields. The elapsed time is measured from
 * verify.timeStart.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import android.util.Log
import com.lantetix.core.entities.internal.VerifyResult

private class ComposeResultSuccess(private val verify: InteractorVerify) : (Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>) -> Unit {
    override fun invoke(result: Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>) {
        Log.d("CameraInteractor_Verify", "mirrorCheck - compareSignatureList result: ${result.first} bitmap1: ${result.second} bitmap2: ${result.third} - took ${System.currentTimeMillis() - verify.timeStart}ms")
        verify.onEvent("RESULT_VERIFY", VerifyResult(verify.config.candidates,
                verify.referenceXsample.toMap(),
                verify.referenceXsimilarity.toMap(),
                verify.notRecognized.values.toList(),
                verify.frames.toList(),
                verify.realFaces,
                result.first,
                Pair(result.second.first, result.second.second),
                result.third
        ))
    }
}

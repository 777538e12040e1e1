/*
 * Builds a CaptureResult from the owner's frames, the given maps and the mirror-check outcome, and
 * hands it to capture.onEvent as "RESULT_CAPTURE". isSuccessful is a Ref, so its value is read
 * when invoke runs, not when this object is built.
 */
package com.lantetix.core.camera.interactor

import android.graphics.Bitmap
import android.util.Log
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import kotlin.jvm.internal.Ref

/**
 * InteractorCaptureMirrorResult.kt
 *
 * Builds the capture result from the mirror check outcome and sends it as a RESULT_CAPTURE event.
 */
class InteractorCaptureMirrorResult(
    private val capture: InteractorCapture,
    private val unqualified: Map<Int, List<BioIdentityModel>>,
    private val records: Map<Int, List<BioIdentityModel>>,
    private val signatures: Map<Int, FloatArray?>,
    private val isSuccessful: Ref.BooleanRef,
) : (Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>) -> Unit {
    override fun invoke(result: Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>) {
        Log.d("InteractorCapture", "mirrorCheck - compareSignatureList result: ${result.first} bitmap1: ${result.second} bitmap2: ${result.third} - took ${System.currentTimeMillis() - capture.timeStart}ms")

        // frames is copied with toList; null signatures are dropped so the map holds only arrays;
        // the bitmap pair survives only if both bitmaps are non-null, otherwise null.
        val data = CaptureResult(
            capture.frames.toList(),
            unqualified,
            records,
            signatures.filterValues { it != null }.mapValues { it.value!! },
            capture.leftTrackingId,
            isSuccessful.element,
            result.first,
            result.second.first?.let { bitmap1 -> result.second.second?.let { Pair(bitmap1, it) } },
            result.third
        )
        capture.onEvent("RESULT_CAPTURE", data)
    }
}

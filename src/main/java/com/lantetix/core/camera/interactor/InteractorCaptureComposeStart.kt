package com.lantetix.core.camera.interactor

import android.util.Log
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * InteractorCaptureComposeStart.kt
 *
 * Initiates signature generation for a tracking ID by taking the sample with the
 * largest face percentage and passing its face crop through the signature engine.
 * Emits the tracking ID with its samples and the generated signature, or with a
 * null signature if not validResult.
 */
class InteractorCaptureComposeStart(
    private val capture: InteractorCapture,
    private val validResult: Boolean,
) : (Pair<Int, List<BioIdentityModel>>) -> ObservableSource<Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>>> {
    override fun invoke(pair: Pair<Int, List<BioIdentityModel>>): ObservableSource<Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>>> {
        val id = pair.first
        val samples = pair.second
        RFLog.d("InteractorCapture", "compose_result : face ${pair.first} sig_gen start")

        Log.d("InteractorCapture", "config.infinityLoop: ${capture.config.infinityLoop}")
        // Without a valid result no signature is generated and null takes its place.
        if (validResult) {
            Log.d("InteractorCapture", "validResult and config.infinityLoop: ${capture.config.infinityLoop}")
            // The sample with the highest facePercentage supplies the crop; an empty list or a
            // null crop makes the !! below throw.
            val bestFaceBitmap = pair.second.maxByOrNull { it.facePercentage }?.faceCrop
            return capture.signatureEngine.generate(bestFaceBitmap!!)
                .map(InteractorCaptureSampleSignature(pair, id, samples))
        } else {
            // Observable.just emits this single pair and then completes.
            return Observable.just(Pair(id, Pair(samples, null)))
        }
    }
}

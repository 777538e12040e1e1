package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog

/**
 * InteractorCaptureSampleSignature.kt
 *
 * Logs the completion of signature generation for a face tracking ID
 * and wraps the result in a Pair with the tracking ID and sample list.
 */
class InteractorCaptureSampleSignature(
    private val pair: Pair<Int, List<BioIdentityModel>>,
    private val id: Int,
    private val samples: List<BioIdentityModel>,
) : (FloatArray) -> Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>> {
    override fun invoke(it: FloatArray): Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>> {
        // pair.first is logged but id is returned, so callers pass the same tracking ID for both.
        RFLog.d("InteractorCapture", "compose_result : face ${pair.first} sig_gen finished")
        // Nesting the signature with its samples lets the result be keyed by tracking ID later.
        return Pair(id, Pair(samples, it))
    }
}

package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel

/**
 * InteractorCaptureMapToMap.kt
 *
 * Converts a list of face tracking results to a map indexed by tracking ID,
 * holding the samples and the signature of each tracked face.
 */
object InteractorCaptureMapToMap :
    (List<Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>>>) -> Map<Int, Pair<List<BioIdentityModel>, FloatArray?>> {
    override fun invoke(it: List<Pair<Int, Pair<List<BioIdentityModel>, FloatArray?>>>): Map<Int, Pair<List<BioIdentityModel>, FloatArray?>> {
        // toMap keeps list order, and when a tracking ID repeats the last pair wins.
        return it.toMap()
    }
}

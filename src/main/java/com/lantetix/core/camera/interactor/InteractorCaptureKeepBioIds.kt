package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel

/**
 * InteractorCaptureKeepBioIds.kt
 *
 * Ignores the input and returns the given face models.
 */
class InteractorCaptureKeepBioIds(
    private val bioIds: List<BioIdentityModel>,
) : (List<List<BioIdentityModel>>) -> List<BioIdentityModel> {
    override fun invoke(it: List<List<BioIdentityModel>>): List<BioIdentityModel> {
        // The input is discarded; the result is always the list given at construction.
        return bioIds
    }
}

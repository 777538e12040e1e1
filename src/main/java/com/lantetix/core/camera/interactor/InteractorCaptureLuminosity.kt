package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.luminosity

/**
 * InteractorCaptureLuminosity.kt
 *
 * Stores the center luminosity of the face crop on the model.
 * Uses 0 when there is no face crop.
 */
object InteractorCaptureLuminosity : (BioIdentityModel) -> BioIdentityModel {
    override fun invoke(bioId: BioIdentityModel): BioIdentityModel {
        // Without a face crop 0.0f is written, so the model never keeps an earlier luminosity
        // value.
        bioId.centerLuminosity = bioId.faceCrop?.luminosity(0.5f) ?: 0.0f
        return bioId
    }
}

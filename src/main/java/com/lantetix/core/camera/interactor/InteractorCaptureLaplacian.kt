package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.LoG
import com.lantetix.core.utils.resize

/**
 * InteractorCaptureLaplacian.kt
 *
 * Stores the Laplacian (LoG) of the face crop, resized to 256x256, on the model.
 * Uses 0 when there is no face crop.
 */
object InteractorCaptureLaplacian : (BioIdentityModel) -> BioIdentityModel {
    override fun invoke(bioId: BioIdentityModel): BioIdentityModel {
        // The crop is resized to 256x256 before LoG, so every value is measured at one size; no
        // crop stores 0.
        bioId.laplacian = bioId.faceCrop?.resize(256, 256)?.LoG() ?: 0
        return bioId
    }
}

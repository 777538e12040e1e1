package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.LoG
import com.lantetix.core.utils.resize

internal object CalculateLaplacian : (BioIdentityModel) -> BioIdentityModel {
    override fun invoke(bioId: BioIdentityModel): BioIdentityModel {
        // Laplacian of Gaussian is measured on a fixed 256x256 crop
        val resized = bioId.faceCrop?.let { it.resize(256, 256) }
        // A null face crop gives a laplacian of 0, so no resize or LoG runs.
        bioId.laplacian = resized?.let { it.LoG() } ?: 0
        return bioId
    }
}

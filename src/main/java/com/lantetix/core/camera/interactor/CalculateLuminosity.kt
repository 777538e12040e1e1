/*
 * Sets the model's center luminosity from its face crop's luminosity at 0.5, or 0 when the crop is
 * null, then returns the same model.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.luminosity

internal object CalculateLuminosity : (BioIdentityModel) -> BioIdentityModel {
    override fun invoke(bioId: BioIdentityModel): BioIdentityModel {
        bioId.centerLuminosity = bioId.faceCrop?.luminosity(0.5f) ?: 0f
        return bioId
    }
}

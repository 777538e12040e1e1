/*
 * Ignores the incoming list and always returns the list of models given at construction.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel

private class ReturnBioIds(private val bioIds: List<BioIdentityModel>) : (List<BioIdentityModel>) -> List<BioIdentityModel> {
    override fun invoke(it: List<BioIdentityModel>): List<BioIdentityModel> = bioIds
}

/*
 * Builds one triple per sample for a reference identity with a fixed score of -1, matching the
 * shape of real scoring without comparing any signatures.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel

private class MatchDummySignatures(private val samples: Collection<BioIdentityModel>) : (BioIdentity) -> List<Triple<Float, BioIdentity, BioIdentityModel>> {
    override fun invoke(ref: BioIdentity): List<Triple<Float, BioIdentity, BioIdentityModel>> {
        return samples.map {
            Triple(
                    -1f,
                    ref,
                    it
            )
        }
    }
}

/*
 * Scores every sample against a reference identity using the sample's rem operator, and returns
 * triples of score, reference and sample in sample order.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel

private class MatchSignatures(private val samples: Collection<BioIdentityModel>) : (BioIdentity) -> List<Triple<Float, BioIdentity, BioIdentityModel>> {
    override fun invoke(ref: BioIdentity): List<Triple<Float, BioIdentity, BioIdentityModel>> {
        return samples.map {
            Triple(
                it.rem(ref),
                ref,
                it
            )
        }
    }
}

/*
 * Runs once a face's signature has been computed. It logs the event, caches the signature in
 * verify.faceSignatures under the tracking id and replaces any earlier entry there, stores the
 * signature on the model, and returns the model paired with the samples captured at construction.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog

private class ProcessSignatureMapper(private val bioId: BioIdentityModel,
                                     private val verify: InteractorVerify,
                                     private val samples: List<BioIdentityModel>) : (FloatArray) -> Pair<BioIdentityModel, List<BioIdentityModel>> {
    override fun invoke(signature: FloatArray): Pair<BioIdentityModel, List<BioIdentityModel>> {
        RFLog.d("CameraInteractor_Verify", String.format("face %d signature calculated", bioId.trackingId))
        verify.faceSignatures[bioId.trackingId] = signature
        bioId.signature = signature
        return Pair(bioId, samples)
    }
}

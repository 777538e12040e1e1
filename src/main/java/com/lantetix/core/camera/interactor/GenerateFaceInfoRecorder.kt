/*
 * Keeps a rolling history of models for each tracking id in verify.faceRecords, and always sets
 * verify.bio to the newest model.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel

internal class GenerateFaceInfoRecorder(private val verify: InteractorVerify) : (BioIdentityModel) -> BioIdentityModel {
    override fun invoke(bioId: BioIdentityModel): BioIdentityModel {
        val records = verify.faceRecords
        val record = records.getOrPut(bioId.trackingId) { mutableListOf() }
        // While composing, the history is frozen, but getOrPut above still creates an empty list;
        // otherwise the oldest entry is dropped once the list exceeds SAMPLE_TOTAL.
        if(!verify.isComposing.get()) {
            record.add(bioId)
            if (record.size > InteractorVerify.SAMPLE_TOTAL) {
                record.removeFirstOrNull()
            }
        }
        verify.bio = bioId

        return bioId
    }
}

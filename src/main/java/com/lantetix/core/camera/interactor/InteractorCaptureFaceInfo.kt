/*
 * Records each incoming face sample in the owner's per-tracking-ID Vector, then makes it the
 * owner's current face and logs its metrics. Samples are stored only while infinityLoop is off and
 * composingLock is clear. The stored list is a sliding window capped by realnessSampleTotal.
 * invoke always returns a one-element list holding the input model.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import java.util.Vector
import kotlin.collections.removeFirstOrNull

/**
 * InteractorCaptureFaceInfo.kt
 *
 * Records a face sample under its tracking ID, keeping at most the configured number
 * of samples, and logs the face metrics.
 */
class InteractorCaptureFaceInfo(
    private val owner: InteractorCapture,
    private val gapTimeEpoch: Long,
) : (BioIdentityModel) -> List<BioIdentityModel> {
    override fun invoke(bioId: BioIdentityModel): List<BioIdentityModel> {
        val id = bioId.trackingId
        // getOrPut creates an empty Vector on a tracking ID's first sample, so the entry exists
        // even when that sample is then skipped.
        val faceInfo = owner.faceRecords.getOrPut(id) { Vector() }
        if (!owner.config.infinityLoop) {
            if (!owner.composingLock.get()) {
                // Kept when gapTimeEpoch exceeds 10000 or centerLuminosity exceeds
                // LUMINOSITY_NOT_CLEAR; e.g. a gap of 5000 with dim luminosity is dropped.
                if (gapTimeEpoch > 10000 || bioId.centerLuminosity > InteractorCapture.LUMINOSITY_NOT_CLEAR) faceInfo.add(
                    bioId
                )
                // With one add per call, dropping the oldest once size passes the cap keeps
                // realnessSampleTotal entries, oldest first.
                if (faceInfo.size > RFConstant.APP_CONFIG.realnessSampleTotal) faceInfo.removeFirstOrNull()
            }
        }
        // owner.bio is updated on every call, even when the sample was not recorded.
        owner.bio = bioId
        RFLog.d("InteractorCapture", "imageLuminosity: ${owner.imageLuminosity}")
        RFConstant.ambientLight = owner.imageLuminosity
        RFLog.d(
            "InteractorCapture",
            "face %d: realness-%.2f%% laplacian-%d luminosity-%.2f%% maskProb-%.2f%% ".format(
                bioId.trackingId,
                bioId.realness * 100,
                bioId.laplacian,
                bioId.centerLuminosity,
                bioId.maskProb * 100,
            ),
        )
        return listOf(bioId)
    }
}

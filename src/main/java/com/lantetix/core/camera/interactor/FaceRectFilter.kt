package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import kotlin.math.min

internal class FaceRectFilter(
    private val image: CameraImage
) : (List<BioIdentityModel>) -> List<BioIdentityModel> {

    // Keeps only faces whose smaller side reaches the minimum share of the image's smaller side
    override fun invoke(identities: List<BioIdentityModel>): List<BioIdentityModel> {
        // Basing the threshold on the shorter image side keeps it unchanged when width and height
        // swap.
        val allowedSize = min(image.width, image.height) * InteractorCapture.FACE_DETECT_MIN_PERCENTAGE
        return identities.filter {
            // Both face sides must reach the threshold; equality passes.
            min(it.faceRect.width(), it.faceRect.height()) >= allowedSize
        }
    }
}

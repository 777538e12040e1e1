/*
 * Extends BioIdentity with one detected face's tracking state: tracking id, face rectangle, share
 * of the frame, Euler angles and eye values. It also carries mutable analysis results, such as
 * crops, contours, landmarks, quality scores, and mask, realness and probability values, that
 * callers fill in after construction. The superclass is always built with its defaults, so each
 * instance gets a fresh random uid. Equality combines that uid with the face rectangle, angles,
 * osCloseProb, odCloseProb, contours and tracking id.
 */
package com.lantetix.core.entities.user

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect

/**
 * Stores the position, and other details of the user at the given time
 *
 * @property trackingId tracking id of the face Identity
 * @property faceRect stores the location of the face
 * @property facePercentage stores the percentage of the frame that is occupied by the face
 */
open class BioIdentityModel (
    val trackingId: Int,
    val faceRect: Rect,
    val facePercentage: Float,
    val eulerX: Float,
    val eulerY: Float,
    val eulerZ: Float,
    val leftEye: Float,
    val rightEye: Float
): BioIdentity() {

    /**
     * The Euler angles and eye values all default to 0.
     */
    constructor(trackingId: Int, faceRect: Rect, percentageArea: Float) :
            this (trackingId, faceRect,  percentageArea, 0f, 0f, 0f, 0f, 0f)

    /**
     * Copies name, picture and signature but not the uid, so the result does not equal its source.
     */
    constructor(bioIdentity: BioIdentity): this (-1, Rect(0,0,0,0),0f, 0f, 0f, 0f, 0f, 0f) {
        this.name = bioIdentity.name
        this.profilePicture = bioIdentity.profilePicture
        this.signature = bioIdentity.signature
    }

    /**
     * Delegates to the base similarity, so missing or mis-sized signatures throw the same
     * exceptions.
     */
    infix fun rem(other: BioIdentityModel): Float {
        return super.rem(other)
    }

    var faceCrop: Bitmap? = null
    /* the face crop as the camera aligned it */
    var alignedFace: Bitmap? = null

    var contours: Map<Int, List<PointF>> = emptyMap()
    var landmarks: FloatArray = FloatArray(0)
    var brisque: Float = 0f

    var feature: ByteArray = ByteArray(0)

    var maskProb: Float = 0f
    var realness: Float = 0f
    var rawRealness: Float = 0f
    /**
     * A maskProb of 0.6 counts as masked; exactly 0.5 does not.
     */
    val hasMask: Boolean get() = maskProb > 0.5f
    var laplacian: Int = 0

    var centerLuminosity: Float = 0f

    /**
     * These three values start at -1 until they are assigned.
     */
    var smilingProb: Float = -1f
    var osCloseProb: Float = -1f
    var odCloseProb: Float = -1f

    /**
     * facePercentage, the eye values, smilingProb, the crops and the scores are ignored here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as BioIdentityModel
        if (faceRect != other.faceRect) return false
        if (eulerX != other.eulerX) return false
        if (eulerY != other.eulerY) return false
        if (eulerZ != other.eulerZ) return false
        if (osCloseProb != other.osCloseProb) return false
        if (odCloseProb != other.odCloseProb) return false
        if (contours != other.contours) return false
        if (trackingId != other.trackingId) return false
        return true
    }

    /**
     * Mixes exactly the fields that equals compares, so equal objects always have equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + faceRect.hashCode()
        result = 31 * result + eulerX.hashCode()
        result = 31 * result + eulerY.hashCode()
        result = 31 * result + eulerZ.hashCode()
        result = 31 * result + osCloseProb.hashCode()
        result = 31 * result + odCloseProb.hashCode()
        result = 31 * result + contours.hashCode()
        result = 31 * result + trackingId
        return result
    }
}

/*
 * Holds one partner's audit measurements as fields mapped to JSON keys; RFTripInfo keeps these
 * records per partner in its entry and exit audit maps.
 */
package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuditRecord(
    @Expose
    @SerializedName("realness")
    val realness: FloatArray?,
    @Expose
    @SerializedName("laplacian")
    val laplacian: IntArray?,
    @Expose
    @SerializedName("luminosity")
    val luminosity: FloatArray?,
    @Expose
    @SerializedName("face_percentage")
    val facePercentage: FloatArray?,
    @Expose
    @SerializedName("is_real")
    val isReal: Boolean,
    @Expose
    @SerializedName("signature")
    val signature: FloatArray?,
    @Expose
    @SerializedName("has_mask")
    val hasMask: Boolean
)

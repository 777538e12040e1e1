package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class TripHttp {

    /**
     * The registered flag is computed from userId at construction and serialized as "registered";
     * "1042" gives true, while "10_42" and "guest" give false. Equals and hashCode compare the
     * FloatArray fields by reference, not by contents.
     */
    data class RiderUpdateStatus(
        @Expose
        @SerializedName("id")
        val userId: String,

        @Expose
        @SerializedName("name")
        val name: String,

        @Expose
        @SerializedName("bound")
        val bound: Int,

        @Expose @SerializedName("audit_val") val audit: Int,
        @Expose @SerializedName("audit_real") val auditReal: Int,
        @Expose @SerializedName("real_scores") val realScores: FloatArray?,
        @Expose
        @SerializedName("audit_req")
        var auditRequired: Int?,

        @Expose
        @SerializedName("distance")
        var distance: Float,

        @Expose
        @SerializedName("signature")
        var signature: FloatArray?,

        @Expose
        @SerializedName("is_left")
        var isLeft: Boolean,

        @Expose
        @SerializedName("masked")
        var hasMask: Boolean = false

    ) {
        // A purely numeric id without an underscore marks a registered user.
        @Expose
        @SerializedName("registered")
        private val isRegistered: Boolean = !userId.contains('_') && userId.toLongOrNull() != null

    }

    /**
     * Every score array may be null. Equals compares the arrays by reference, not by contents.
     */
    data class UnknwonRiderStatus(
        @Expose @SerializedName("exit_real_scores") val realness: FloatArray?,
        @Expose @SerializedName("exit_laplacian_scores") val laplacian: IntArray?,
        @Expose @SerializedName("exit_luminosity_scores") val luminosity: FloatArray?,
        @Expose
        @SerializedName("exit_face_relational_widths")
        val facePercentage: FloatArray?,
        @Expose @SerializedName("exit_masked") val hasMask: Boolean,
        @Expose @SerializedName("audit_real") val isReal: Boolean
    )

}

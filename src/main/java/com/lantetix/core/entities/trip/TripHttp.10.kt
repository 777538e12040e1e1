package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds nested trip payload types only; being abstract, it is never created itself.
 */
abstract class TripHttp {
    class Response {
        /**
         * The rider map is read from either the "rider" or the "riders" key.
         */
        data class UpdatePassenger(
            @Expose @SerializedName(alternate = ["riders"], value = "rider") val riders: Map<String, RiderStatus>
        )

        data class UpdateTrip(
            @Expose @SerializedName("message") val message: String, @Expose @SerializedName("trip_id") var tripId: String
        )
    }

    /**
     * Equality compares the score and signature arrays by reference, so two statuses with equal
     * scores are unequal. "registered" is derived from the id, so "1234" and "-5" count as
     * registered, while "12_34" and ids beyond the Long range do not.
     */
    data class RiderStatus(
        @Expose @SerializedName("id") val userId: String,
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("bound") val bound: Int,
        @Expose @SerializedName("audit_val") val audit: Int,
        @Expose @SerializedName("audit_real") val auditReal: Int,
        @Expose @SerializedName("audit_req") var auditRequired: Int,
        @Expose @SerializedName("distance") var distance: Float,

        //  ---- ENTRY ----
        @Expose @SerializedName("real_scores") val realScoresEntry: FloatArray?,
        @Expose @SerializedName("laplacian_scores") val laplaciansEntry: IntArray?,
        @Expose @SerializedName("luminosity_scores") val luminositiesEntry: FloatArray?,
        @Expose @SerializedName("entry_face_relational_widths") val facePercentagesEntry: FloatArray?,
        @Expose @SerializedName("masked") var hasMaskEntry: Boolean,

        //  ---- EXIT ----
        @Expose @SerializedName("exit_real_scores") val realScoresExit: FloatArray?,
        @Expose @SerializedName("exit_laplacian_scores") val laplaciansExit: IntArray?,
        @Expose @SerializedName("exit_luminosity_scores") val luminositiesExit: FloatArray?,
        @Expose @SerializedName("exit_face_relational_widths") val facePercentagesExit: FloatArray?,
        @Expose @SerializedName("exit_masked") var hasMaskExit: Boolean,
        @Expose @SerializedName("signature_score") val similarity: Float?,
        @Expose @SerializedName("signature") var signature: FloatArray?,
        @Expose @SerializedName("is_left") var isLeft: Boolean,
    ) {
        // A registered rider has a purely numeric id
        @Expose @SerializedName("registered")
        private val isRegistered = !userId.contains('_') && !userId.contains(' ') && (userId.toLongOrNull() != null)
    }
}

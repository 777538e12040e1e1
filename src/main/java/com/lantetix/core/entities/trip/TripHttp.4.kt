package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class TripHttp {
    abstract class Body {
        /**
         * The property is named phone, but the JSON key is user_id.
         */
        data class SignUpUserNextRound(
            @SerializedName("user_id")
            @Expose
            val phone: String,
            @SerializedName("next_program_signed_up")
            @Expose
            val nextProgramSignedUp: Boolean,
        )

        data class SetTripTransponder(
            @SerializedName("trip_id")
            @Expose
            val tripId: String,
            @SerializedName("transponder_id")
            @Expose
            val transponderId: String,
        )

        data class SaveEntryAuditFailAnswers(

            // user_id
            @SerializedName("user_id")
            @Expose
            var userId: String? = null,

            @SerializedName("entry_audit_fail_answers")
            @Expose
            var entryAuditFailAnswers: ArrayList<EntryAuditFailAnswers> = ArrayList(),

            // Comments
            @SerializedName("comments")
            @Expose
            var comments: String? = null
        )

        data class RecoveryTrip(
            @SerializedName("owner_id")
            @Expose
            val ownerId: String
        ) {
            // Sent as user_id alongside owner_id; always mirrors ownerId
            @Deprecated("deprecated in future")
            @SerializedName("user_id")
            @Expose
            val phone: String = ownerId
        }

        /**
         * The generated equals compares the arrays by reference, so entries with equal scores
         * match only when they share the same arrays. The registered flag is computed once from
         * userId: "4711" gives true, "a_1" gives false.
         */
        data class RiderEntry(
            @SerializedName("id")
            @Expose
            val userId: String,

            @SerializedName("name")
            @Expose
            val name: String?,

            @SerializedName("signature")
            @Expose
            val signature: FloatArray?,

            @SerializedName("audit_real")
            @Expose
            val auditReal: Int?,

            @SerializedName("real_scores")
            @Expose
            val realScores: FloatArray?,

            @SerializedName("laplacian_scores")
            @Expose
            val laplacians: IntArray?,

            @SerializedName("luminosity_scores")
            @Expose
            val luminosities: FloatArray?,

            @SerializedName("entry_face_relational_widths")
            @Expose
            val facePercentages: FloatArray?,

            @SerializedName("bound")
            @Expose
            val bound: Int = 0
        ) {
            /**
             * Declared in the body, so data-class equals, hashCode, copy and toString ignore it;
             * the private setter keeps it false unless changed inside this class.
             */
            @SerializedName("masked")
            @Expose
            var hasMask = false
                private set

            /**
             * Like hasMask, this sits outside the constructor and stays false unless changed
             * inside this class.
             */
            @SerializedName("is_left")
            @Expose
            var isLeft = false
                private set

            // A registered user's id is purely numeric
            @SerializedName("registered")
            @Expose
            private val isRegistered = !(userId.contains('_') || userId.contains(' ')) &&
                    userId.toLongOrNull() != null

            /**
             * Not a constructor parameter, so every instance sends audit_val as 1.
             */
            @Suppress("UNUSED")
            @SerializedName("audit_val")
            @Expose
            val audit = 1
        }

        data class RiderUnknown(
            @SerializedName("real_scores")
            @Expose
            val realScores: FloatArray?,

            @SerializedName("laplacian_scores")
            @Expose
            val laplacians: IntArray?,

            @SerializedName("luminosity_scores")
            @Expose
            val luminosities: FloatArray?
        )
    }
}

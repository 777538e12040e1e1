package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class TripHttp {

    class Response {

        /**
         * Gson fills these fields by reflection and does not use Kotlin's null checks, so a key
         * missing from the response leaves a Boolean false and an object null. Keys are matched
         * exactly, including the capital L in "survey_Link".
         */
        data class SurveyStatus(
            @Expose @SerializedName("active_trip") val isInTrip: Boolean,
            @Expose @SerializedName("survey_Link") val surveyLink: String?,
            @Expose @SerializedName("title") val surveyTitle: String?,
            @Expose @SerializedName("body") val surveyBody: String?,
            @Expose @SerializedName("promo_achieved") val isPromoAchieved: Boolean?,
            @Expose @SerializedName("daily_limit_achieved") val isDailyLimitAchieved: Boolean?,
            @Expose @SerializedName("program_expired") val isProgramExpired: Boolean?,
            @Expose @SerializedName("next_program_signed_up") val isNextProgramSignedUp: Boolean?,
            @Expose @SerializedName("inactive_user") val isInactiveUser: Boolean?,
            @Expose @SerializedName("trip_data") val trip: RecoveryData?
        )

        /**
         * The var fields can be reassigned after parsing, unlike the other response types here.
         */
        data class SaveEntryAuditFailAnswers(
            @Expose @SerializedName("entry_audit_fail_answer_id") var answerId: String,
            @Expose @SerializedName("status") var status: Boolean
        )

        data class RiderClose(
            @Expose @SerializedName("result") val isUpdated: Boolean,
            @Expose @SerializedName("message") val message: String
        )

        data class SubmitGroupShot(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("message") val message: String?
        )

        data class SetTripTransponder(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("message") val message: String
        )

        data class SignUpUserNextRound(
            @Expose @SerializedName("status") val status: Boolean
        )

        /**
         * The "user_id" key fills the phone field.
         */
        data class RiderRecovery(
            @Expose @SerializedName("user_id") val phone: String,
            @Expose @SerializedName("audit_val") val audit: Int,
            @Expose @SerializedName("audit_req") val auditRequired: Int
        )
    }
}

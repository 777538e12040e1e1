package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class TripHttp {
    /**
     * Represents details of incentive reward
     */
    data class IncentiveRecord(

        @SerializedName("reward_id")
        @Expose
        val incentiveId : String,

        @SerializedName("name")
        @Expose
        val incentiveName : String,

        @SerializedName("offer_id")
        @Expose
        val claimedOfferId : String,

        @SerializedName("claim_time")
        @Expose
        val redeemTime : String,

        @SerializedName("succeed_msg")
        @Expose
        val serverMsg : String? = null,

        @SerializedName("cluster_id")
        @Expose
        val clusterId: String? = null,

        @SerializedName("spot_id")
        @Expose
        val notifiedSpot: String? = null,

        @SerializedName("claim_method")
        @Expose
        val claimMethod : Int = 0
    )

    data class Options(
        @SerializedName("lang_id")
        @Expose
        var langId: String?,

        @SerializedName("option_id")
        @Expose
        var optionId: String?
    )

    class Response {
        /**
         * Gson builds this without calling its constructor, so a missing "riders" key leaves
         * riders null despite the non-null type and emptyMap() default. The key "survey_Link" must
         * match case exactly.
         */
        data class CreateTrip (
            @SerializedName("message")
            @Expose
            val message: String,

            @SerializedName("start_time")
            @Expose
            val startTime: String,

            @SerializedName("trip_id")
            @Expose
            val tripId: String,

            @SerializedName("audit")
            @Expose
            val audit: Int,

            @SerializedName("audit_code")
            @Expose
            val auditRequired: Int,

            @SerializedName("riders")
            @Expose
            val riders: Map<String, RiderStatus> = emptyMap(),

            @SerializedName("survey_Link")
            @Expose
            val surveyLink: String
        )

        /**
         * As with CreateTrip, a missing "survey_Link" leaves surveyLink null, not "".
         */
        data class CloseTrip (
            @SerializedName("eventstatus")
            @Expose
            var status: String,

            @SerializedName("survey_Link")
            @Expose
            var surveyLink: String = "",

            @SerializedName("reward_status")
            @Expose
            var rewardStatus: String
        )

        data class CloseOfflineTrip (
            @SerializedName("reward_status")
            @Expose
            var status: String
        )

        /**
         * Either "rider" or "riders" fills this map; if both appear, the later one wins.
         */
        data class AddPassenger (
            @SerializedName( value = "rider", alternate = ["riders"])
            @Expose
            val riders: Map<String, RiderStatus>
        )

        /**
         * Every parameter has a default, so Kotlin generates a no-arg constructor and i stays 1
         * when the body omits it.
         */
        data class DropPassenger (val i: Int = 1)

        /**
         * With no fields, any response body content is discarded.
         */
        class ClearPassenger
    }
}

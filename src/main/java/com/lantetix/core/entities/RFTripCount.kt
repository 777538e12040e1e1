/*
 * Groups the Gson request and reply shapes for trip count calls: Body and its nested History are
 * sent with a user id, and the Response classes read rider totals, driver totals with promo and
 * offline-trip settings, or a list of trip history entries.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.trip.TripHistory

class RFTripCount {
    /**
     * Request body keyed by user, region and environment, all non-null strings.
     */
    class Body(
        @SerializedName("user_id")
        @Expose
        val userId:String,
        @SerializedName("region")
        @Expose
        val region:String,
        @SerializedName("env")
        @Expose
        val environment:String){
        /**
         * History request for one user; from and to are nullable UTC strings, and Gson's default
         * settings leave a null one out of the JSON.
         */
        class History(
            @SerializedName("user_id")
            @Expose
            val userId:String,
            @SerializedName("from")
            @Expose
            val startTimeUTCString: String?,
            @SerializedName("to")
            @Expose
            val endTimeUTCString: String?
        )

    }

    class Response {
        class AsRider(
            @SerializedName("monthly_trip_count")
            @Expose
            val monthlyCount:Int,
            @SerializedName("monthly_passenger_distance")
            @Expose
            val distance:Float
        )
        class AsDriver(
            @SerializedName("status")
            @Expose
            val status:Boolean,
            @SerializedName("count")
            @Expose
            val count:Int,
            @SerializedName("region_tripsCount")
            @Expose
            val regionCount:Int,
            @SerializedName("total_count")
            @Expose
            val totalCount:Int,
            @SerializedName("distance")
            @Expose
            val distance:Float?,
            @SerializedName("message")
            @Expose
            val message:String?
        ) {
            /* the promo and offline-trip limits that the trip count call also carries */
            @SerializedName("promo_enabled")
            @Expose
            val promoEnabled: Boolean = false
            @SerializedName("promo_end")
            @Expose
            val promoEnd: Int = 0
            @SerializedName("promo_total")
            @Expose
            val promoTotal: Int = 0
            @SerializedName("total_trips_completed")
            @Expose
            val totalTripsCompleted: Int = 0
            /**
             * Kept private so callers read only the getter below, which substitutes 17 when the
             * reply has no value: a missing key gives 17, a value of 30 gives 30.
             */
            @SerializedName("offline_trip_expiry_limit")
            @Expose
            private val offlineTripExpiryLimitGiven: Int? = null
            /* Gson skips the initializers of this class, so a reply without the key reads null, not the default */
            val offlineTripExpiryLimit: Int get() = offlineTripExpiryLimitGiven ?: 17
        }
        /**
         * A top-level JSON array of trip entries deserializes straight into this named list type.
         */
        class History:ArrayList<TripHistory>()
    }
}

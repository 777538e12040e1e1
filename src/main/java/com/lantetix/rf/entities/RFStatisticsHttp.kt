/*
 * Gson request and response shapes for user statistics and trip history calls. The nested classes
 * only carry fields, mapped to JSON keys by @SerializedName, and do no work of their own.
 */
package com.lantetix.rf.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.trip.TripHistory

class RFStatisticsHttp {
    class Body(
        @Expose @SerializedName("user_id") val userId: String,
        @Expose @SerializedName("region") val region: String,
        @Expose @SerializedName("env") val environment: String,
    ) {
        /**
         * Null from or to values are left out of the JSON, since Gson skips nulls unless
         * serializeNulls is set.
         */
        class History(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("from") val startTimeUTCString: String?,
            @Expose @SerializedName("to") val endTimeUTCString: String?
        )
    }

    class Response {
        class AsDriver(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("count") val count: Int,
            @Expose @SerializedName("region_tripsCount") val regionCount: Int,
            @Expose @SerializedName("total_count") val totalCount: Int,
            @Expose @SerializedName("distance") val distance: Float?,
            @Expose @SerializedName("message") val message: String?
        )

        class AsRider(
            @Expose @SerializedName("monthly_trip_count") val monthlyCount: Int,
            @Expose @SerializedName("monthly_passenger_distance") val distance: Float,
        )

        /**
         * Subclassing ArrayList fixes the element type as TripHistory, so Gson can take it from
         * the superclass when this class is the target type.
         */
        @Suppress("unused")
        class History: ArrayList<TripHistory>()
    }
}

package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Abstract and never instantiated itself. It only groups the trip request and response types.
 */
abstract class TripHttp {

    abstract class Body {

        data class AddPassenger(
                @SerializedName("trip_id")
                @Expose
                val tripId: String,
                @SerializedName("riders")
                @Expose
                val riderMap: Map<String, RiderEntry>
        )

        /**
         * As a data class holding a DoubleArray, equals and hashCode compare closeLocation by
         * array identity. Two bodies with equal coordinates in separate arrays are therefore
         * unequal. The var fields can be set after construction and serialize with whatever they
         * hold at that point.
         */
        data class CloseOfflineTrip(
            @SerializedName("trip_id")
            @Expose
            val tripId: String,
            @SerializedName("auto_close")
            @Expose
            val autoClose: Boolean,

            @SerializedName("current_location")
            @Expose
            val closeLocation: DoubleArray,
            @SerializedName("end_address")
            @Expose
            val endAddress: String,
            @SerializedName("route_points")
            @Expose
            val route: List<RoutePoint>,
            @SerializedName("occupancy")
            @Expose
            val occupancy: Int,

            @SerializedName("riders")
            @Expose
            val riders: Map<String, RiderStatus> ?= null,
            @SerializedName("unknown_riders")
            @Expose
            val unknowns: Map<String, UnknwonRiderStatus> ?= null,
            @SerializedName("pending_rewards")
            @Expose
            var pendingRewards: List<IncentiveRecord> ?= null,

            @field:SerializedName("photo_count")
            @Expose
            val submitGroupShot: Int,
            @field:SerializedName("logFile")
            @Expose
            var logFile: String ?,
            @field:SerializedName("attempts_reverify")
            @Expose
            val attempts_reverify: Int,
            @field:SerializedName("xfactor")
            @Expose
            val xfactor: Int,
            @field:SerializedName("reverify_camera_dwell_time_1")
            @Expose
            val reVerifyCameraDwellTime1: Float,
            @field:SerializedName("reverify_camera_dwell_time_2")
            @Expose
            val reVerifyCameraDwellTime2: Float ?,
            @field:SerializedName("ambient_light_reverify")
            @Expose
            val ambientLightReVerify: Float,

            @SerializedName(value="distance")
            @Expose var distance: Float?,
            @SerializedName(value="vehicle_id")
            @Expose var vehicleId: String?,
            @SerializedName(value="end_time_epoch")
            @Expose var endTimeEpoch: Long?,
            @SerializedName(value="tvl_status")
            @Expose var tvlStatus: String?,
            @SerializedName(value="tvl_as_of_file")
            @Expose var tvlAsOfFile: String?,

            // Markers that this was a trip which started/ended offline
            @SerializedName(value="started_offline")
            @Expose val startedOffline: Boolean,
            @SerializedName(value="ended_offline")
            @Expose val endedOffline: Boolean
        ) {
            // Holds the riders under "rider_list" when there are any
            @Expose
            @SerializedName(value = "trip")
            val tripRaws: Map<String, Any?> = hashMapOf<String, Any?>()
                    .also { map ->
                        if (riders?.isNotEmpty()==true)
                            // The same riders map is also sent at top level under "riders". When
                            // riders is null or empty, "trip" goes out as an empty object with no
                            // "rider_list" key.
                            map["rider_list"] = riders
                    }
        }



        /**
         * Nested under Body, so response types are referenced as TripHttp.Body.Resp.
         */
        abstract class Resp {

            /**
             * A response without a "status" key leaves status null, so callers must handle null.
             */
            data class Basic(
                    @SerializedName("status")
                    val status: String ?= null
            )
        }

    }


}

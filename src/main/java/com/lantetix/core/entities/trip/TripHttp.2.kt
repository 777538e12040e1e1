package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

abstract class TripHttp {

    abstract class Body {
        /**
         * Since currentLocation is an array, the generated equals and hashCode compare it by
         * reference, so two bodies holding the same coordinates in separate arrays are not equal.
         */
        data class CloseTrip(
                @Expose
                @SerializedName("trip_id")
                val tripId: String,
                @Expose
                @SerializedName("auto_close")
                val autoClose: Boolean,
                @Expose
                @SerializedName("current_location")
                val currentLocation: DoubleArray,
                @Expose
                @SerializedName("end_address")
                val endAddress: String,
                @Expose
                @SerializedName("route_points")
                val route: List<RoutePoint>,
                @Expose
                @SerializedName("occupancy")
                val occupancy: Int,
                @Expose
                @SerializedName("riders")
                val riders: Map<String, RiderStatus>?,
                @Expose
                @SerializedName("unknown_riders")
                val unknowns: Map<String, UnknwonRiderStatus>?,
                @Expose
                @SerializedName("pending_rewards")
                var pendingRewards: List<IncentiveRecord>?,
                @Expose
                @SerializedName("photo_count")
                val submitGroupShot: Int,
                @Expose
                @SerializedName("logFile")
                var logFile: String?,
                @Expose
                @SerializedName("attempts_reverify")
                val attemptsReVerify: Int,
                @Expose
                @SerializedName("xfactor")
                val xfactor: Int,
                @Expose
                @SerializedName("reverify_camera_dwell_time_1")
                val reVerifyCameraDwellTime1: Float,
                @Expose
                @SerializedName("reverify_camera_dwell_time_2")
                val reVerifyCameraDwellTime2: Float?,
                @Expose
                @SerializedName("ambient_light_reverify")
                val ambientLightReVerify: Float,
                @Expose
                @SerializedName("distance")
                var distance: Float?,
                @Expose
                @SerializedName("vehicle_id")
                var vehicleId: String?,
                @Expose
                @SerializedName("end_time_epoch")
                var endTimeEpoch: Long,
                @Expose
                @SerializedName("tvl_status")
                var tvlStatus: String?,
                @Expose
                @SerializedName("tvl_as_of_file")
                var tvlAsOfFile: String?,
                @Expose
                @SerializedName("started_offline")
                val startedOffline: Boolean,
                @Expose
                @SerializedName("ended_offline")
                val endedOffline: Boolean
        ) {
            // Declared outside the constructor, so it is left out of equals, hashCode, toString
            // and the copy parameters, while copy still rebuilds it from riders through init.
            @Expose
            @SerializedName("trip")
            val tripRaws: Map<String, Any?>

            init {
                // The rider list is only sent when there are riders
                tripRaws = HashMap()
                // An empty map counts as no riders, leaving "trip" as an empty object. Otherwise
                // the same riders map is sent twice, at top level and under trip.rider_list. The
                // cast is needed because tripRaws is typed as a read-only Map.
                if (riders != null && riders.isNotEmpty()) {
                    (tripRaws as HashMap<String, Any>)["rider_list"] = riders
                }
            }
        }
    }
}

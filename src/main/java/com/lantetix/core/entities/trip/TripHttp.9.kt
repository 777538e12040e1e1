package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * The nested classes are not inner, so none needs a TripHttp instance; the abstract outer class
 * only groups them.
 */
abstract class TripHttp  {

    class Response {


        /**
         * Gson usually builds RecoveryData without calling its constructor, because it has no
         * no-arg constructor. A missing key then leaves even non-null fields null, and
         * tripTransponder skips its null default. Keys differ from property names, so
         * "eventstatus" fills tripStatus. The DoubleArray fields compare by reference, so two
         * recoveries with equal coordinates are not equal.
         */
        class SurveyStatus {


            //trip recovery response
            data class RecoveryData (
                @SerializedName("region")
                @Expose
                val region: String,
                @SerializedName("isAdHocTrip")
                @Expose
                val isAdHocTrip: Boolean,
                @SerializedName("eventstatus")
                @Expose
                val tripStatus: String,
                @SerializedName("distance")
                @Expose
                val distance: Float,
                @SerializedName("vehicle_plate")
                @Expose
                val vehiclePlate: String?,
                @SerializedName("route")
                @Expose
                val route: List<RoutePoint>,
                @SerializedName("start_location")
                @Expose
                val startLocation: DoubleArray,
                @SerializedName("is_facecount")
                @Expose
                val isFaceCount: Boolean,
                @SerializedName("end_time_epoch")
                @Expose
                val endTimeEpoch: Long,
                @SerializedName("owner_id")
                @Expose
                val ownerId: String,
                @SerializedName("modified_on")
                @Expose
                val lastModified: String,
                @SerializedName("records")
                @Expose
                var records: List<IncentiveRecord>?,
                @SerializedName("trip_id")
                @Expose
                val tripId: String,
                @SerializedName("trip_date")
                @Expose
                val tripDate: String,
                @SerializedName("end_time")
                @Expose
                val endTime: String,
                @SerializedName("start_time_from")
                @Expose
                val startTime: String,
                @SerializedName("start_time_from_epoch")
                @Expose
                val startTimeEpoch: Long,
                @SerializedName("audit_code")
                @Expose
                val audit: Int,
                @SerializedName("start_location_address")
                @Expose
                val startAddress: String,
                @SerializedName("current_location")
                @Expose
                val currentLocation: DoubleArray,
                @SerializedName("direction")
                @Expose
                private val direction: String?,
                @SerializedName("is_valid")
                @Expose
                val isValid: Boolean,
                @SerializedName("occupancy")
                @Expose
                val occupancy: Int,
                @SerializedName("rider_list")
                @Expose
                val riders: HashMap<String, RiderStatus>?,

                @SerializedName("transponder_id")
                @Expose
                val tripTransponder: String? = null
            )
        }


        data class UpdateLocation (
            @SerializedName("message")
            @Expose
            val message: String,
            @SerializedName("trip_id")
            @Expose
            var tripId: String,
        )
    }
}

package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

// Trip-recovery response types. IncentiveRecord and RiderStatus are declared elsewhere in this class.
sealed class TripHttp {

    /**
     * Holds no state and only groups response types.
     */
    class Response {

        /**
         * trip is nullable, so callers must handle a response without trip_data. Key matching is
         * case-sensitive, so surveyLink reads only "survey_Link".
         */
        data class RecoveryTrip(
            @Expose @SerializedName("active_trip") val isInTrip: Boolean,
            @Expose @SerializedName("last_trip") val lastTrip: String?,
            @Expose @SerializedName("auto_close") val lastTripAutoClosed: Boolean?,
            @Expose @SerializedName("warning_number") val warningNumber: Int?,
            @Expose @SerializedName("trip_data") val trip: RecoveryData?,
            @Expose @SerializedName("survey_Link") val surveyLink: String
        ) {
            /**
             * Generated equals and hashCode compare the DoubleArray fields startLocation and
             * currentLocation by reference, so two instances parsed from identical JSON are not
             * equal. Gson fills fields reflectively and ignores Kotlin non-null types, so a
             * missing key leaves null in a String or List field and false or 0 in primitives.
             */
            data class RecoveryData(

                @Expose @SerializedName("region") val region: String,
                @Expose @SerializedName("isAdHocTrip") val isAdHocTrip: Boolean,
                @Expose @SerializedName("eventstatus") val tripStatus: String,
                @Expose @SerializedName("distance") val distance: Float,
                @Expose @SerializedName("vehicle_plate") val vehiclePlate: String?,
                @Expose @SerializedName("route") val route: List<RoutePoint>,
                @Expose @SerializedName("start_location") val startLocation: DoubleArray,
                @Expose @SerializedName("is_facecount") val isFaceCount: Boolean,
                @Expose @SerializedName("end_time_epoch") val endTimeEpoch: Long,
                @Expose @SerializedName("owner_id") val ownerId: String,
                @Expose @SerializedName("modified_on") val lastModified: String,
                @Expose @SerializedName("records") var records: List<IncentiveRecord>?,
                @Expose @SerializedName("trip_id") val tripId: String,
                @Expose @SerializedName("trip_date") val tripDate: String,
                @Expose @SerializedName("end_time") val endTime: String,
                @Expose @SerializedName("start_time_from") val startTime: String,
                @Expose @SerializedName("start_time_from_epoch") val startTimeEpoch: Long,
                @Expose @SerializedName("audit_code") val audit: Int,
                @Expose @SerializedName("start_location_address") val startAddress: String,
                @Expose @SerializedName("current_location") val currentLocation: DoubleArray,
                @Expose @SerializedName("direction") private val direction: String?,
                @Expose @SerializedName("is_valid") val isValid: Boolean,
                @Expose @SerializedName("occupancy") val occupancy: Int,
                @Expose @SerializedName("rider_list") val riders: HashMap<String, RiderStatus>?,
                @Expose @SerializedName("transponder_id") val tripTransponder : String? = null

            )
        }
    }
}

package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

abstract class TripHttp {

    sealed class Body {
        data class PendingOfflineTrips(
            @Expose @SerializedName("offline_trip_info")
            val offlineTripInfo: List<OfflineTripInfo>
        )

        data class OfflineTripInfo(
            @Expose @SerializedName("trip_id")
            val tripId: String,
            @Expose @SerializedName("trip_close_time")
            val tripCloseTimeInMs: Long
        )

        /**
         * equals and hashCode compare startLocation by array reference, so two bodies with the
         * same coordinates are unequal. Gson leaves null fields out of the JSON unless it is set
         * to serialize nulls.
         */
        data class CreateTrip(
            @Expose @SerializedName("region_code")
            val region: String,
            @Expose @SerializedName("owner_id")
            val ownerId: String,
            @Expose @SerializedName("isAdHocTrip")
            val isAdHocTrip: Boolean,
            @Expose @SerializedName("vehicle_plate")
            val vehiclePlate: String?,
            @Expose @SerializedName("transponder_id")
            val transponderId: String,
            @Expose @SerializedName("riders")
            val riders: Map<String, RiderEntry>?,
            @Expose @SerializedName("start_location")
            val startLocation: DoubleArray,
            @Expose @SerializedName("start_location_address")
            val startAddress: String,
            @Expose @SerializedName("start_type")
            val startType: String,
            @Expose @SerializedName("passengerCameraDwellTime")
            val passengerCameraDwellTime: Float,
            @Expose @SerializedName("ambientLightVerify")
            val ambientLightVerify: Float,
            @Expose @SerializedName("appLoadTime")
            val appLoadTime: Float,
            @Expose @SerializedName("bundle_id")
            val bundleId: String,
            @Expose @SerializedName("entry_audit_fail_answer_id")
            val entryAuditFailAnswerId: String?,
            @Expose @SerializedName("version")
            val appVersion: String?,
            @Expose @SerializedName("vehicle_id")
            var vehicleId: String?,
            @Expose @SerializedName("force_create_new_trip")
            var forceCreateNewTrip: Boolean,
            @Expose @SerializedName("start_time_from_epoch")
            var startTimeFromEpoch: Long,
        )

        /**
         * tripId and riderId are var, so changing one after using the object as a map key or set
         * member changes its hashCode.
         */
        data class CloseTripProximity(
            @Expose @SerializedName("trip_id")
            var tripId: String,
            @Expose @SerializedName("rider_id")
            var riderId: String,
            @Expose @SerializedName("audit_val")
            val audit: Int,
            @Expose @SerializedName("audit_real")
            val auditReal: Int,
        )
    }
}

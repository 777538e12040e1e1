/*
 * Holds one trip record mapped by Gson from JSON: identifiers, vehicle plate and transponder,
 * distance, status, start and end times both as UTC strings and epoch longs, addresses with
 * coordinate arrays, riders, incentive records, audit code, occupancy, and reward and validity
 * flags. Several JSON keys differ from the property names, such as records for incentives,
 * eventstatus for status and is_valid for valid, so lookups must use the SerializedName values.
 */
package com.lantetix.core.entities.trip

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only endTimeUTC is declared nullable, and as a plain class its equality is by reference.
 */
class TripHistory (
    @Expose @SerializedName("trip_id") val tripId: String,
    @Expose @SerializedName("distance") val distance: Float,
    @Expose @SerializedName("eventstatus") val status: String,
    @Expose @SerializedName("vehicle_plate") val plateNumber: String,
    @Expose @SerializedName("transponder_id") val transponder: String,
    @Expose @SerializedName("records") val incentives: List<Any>,
    @Expose @SerializedName("start_location") val startLatLng: DoubleArray,
    @Expose @SerializedName("owner_id") val ownerId: String,
    @Expose @SerializedName("modified_on") val lastUpdateUTC: String,
    @Expose @SerializedName("start_type") val startType: String,
    @Expose @SerializedName("start_location_address") val startAddress: String,
    @Expose @SerializedName("region") val region: String,
    @Expose @SerializedName("end_time_epoch") val endTimeEpoch: Long,
    @Expose @SerializedName("audit_code") val tripAudit: Int,
    @Expose @SerializedName("reward_granted") val rewardGranted: Boolean,
    @Expose @SerializedName("end_time") val endTimeUTC: String?,
    @Expose @SerializedName("rider_list") val riders: Map<String, Any>,
    @Expose @SerializedName("trip_date") val tripDateUTC: String,
    @Expose @SerializedName("start_time_from") val startTimeUTC: String,
    @Expose @SerializedName("start_time_from_epoch") val startTimeEpoch: Long,
    @Expose @SerializedName("current_location") val currentLocation: DoubleArray,
    @Expose @SerializedName("end_location_address") val endAddress: String,
    @Expose @SerializedName("occupancy") val occupancy: Int,
    @Expose @SerializedName("is_valid") val valid: Boolean
)

package com.lantetix.core.entities.trip

import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.user.RFUser
import java.time.Duration
import java.time.LocalDateTime

/**
 * Constructor values only seed the mutable properties, which Gson then serializes under their
 * snake_case keys.
 */
open class RFTripInfo(_tripId: String, _plateNumber: String? = null, _tripTransponder: String? = null) {
    @Expose
    @SerializedName("trip_id")
    var tripId: String = _tripId

    @Expose
    @SerializedName("vehicle_transponder")
    var tripTransponder: String? = _tripTransponder

    @Expose
    @SerializedName("vehicle_plate_number")
    var plateNumber: String? = _plateNumber

    /**
     * Defaults to 3 unless reassigned.
     */
    @Expose
    @SerializedName("trip_audit")
    var tripAuditReq: Int = 3

    // start location
    @Expose
    @SerializedName("start_location")
    var startLocation: RFLocation? = null

    // current location
    @Expose
    @SerializedName("current_location")
    var currentLocation: RFLocation? = null

    // total distance travelled in the trip
    @Expose
    @SerializedName("distance")
    protected var distance: Float = 0.0f

    // profiles of users in the trip
    @Expose
    @SerializedName("partners")
    val partners: HashMap<String, RFUser> = HashMap()

    // Distance for each partner
    @Expose
    @SerializedName("partners_distance")
    val partnersDistance: HashMap<String, Float> = HashMap()

    // groups of user ids
    @Expose
    @SerializedName("partners_grouping")
    val partnersGrouping:  ArrayList<Set<String>> = arrayListOf()

    // track how many times each partner will need to do an audit
    @Expose
    @SerializedName("partners_audit_require")
    val partnersAuditRequire:  HashMap<String, Int> = HashMap()

    // entry audit record for each partner
    @Expose
    @SerializedName("entry_audit_record")
    val entryAuditRecord:  HashMap<String, AuditRecord> = HashMap()

    // exit audit record for each partner
    @Expose
    @SerializedName("exit_audit_record")
    val exitAuditRecord:  HashMap<String, AuditRecord> = HashMap()

    // similarity score for each partner
    @Expose
    @SerializedName("similarity_record")
    val similarityRecord:  HashMap<String, Float> = HashMap()

    @Expose
    @SerializedName("start_time")
    var startTime: String? = null

    /**
     * Longest distance any single partner rode, e.g. {a=5, b=12} gives 12. It is 0 with no
     * partners.
     */
    val carpoolDistance: Float
        get() = partnersDistance.values.maxOrNull() ?: 0.0f

    val totalDistance: Float
        get() = distance

    val distanceTimeMap = LinkedHashMap<Float, LocalDateTime>()

    /**
     * Synchronized so distance, partnersDistance and currentLocation change together.
     */
    @Synchronized
    protected fun updateLocation(location: RFLocation, activeUsers: Collection<String>?): Float {
        // Only "gps" fixes with finite coordinates count. Rejected fixes return 0 and keep the
        // previous currentLocation.
        val providerSpecific = if (location.provider == "gps") (
                    !location.latitude.isInfinite() && !location.latitude.isNaN() && !location.longitude.isInfinite() && !location.longitude.isNaN())
        else false

        if (!providerSpecific) return 0.0f

        // skip fixes that report a speed below 1.4 m/s (about 5 km/h)
        if (location.hasSpeed() && location.speed < 1.4f) return 0.0f

        // The first accepted fix is only the baseline, so no distance is added.
        if (currentLocation == null) {
            // Initialize Location
            currentLocation = location
            return 0.0f
        }

        // Calculate Distance
        val partnerDiff: Float = currentLocation!!.distanceTo(location)
        distance += partnerDiff
        // Only users active at this fix get the step. With null, only the trip total grows.
        activeUsers?.forEach { partnersDistance[it] = (partnersDistance[it] ?: 0.0f) + partnerDiff }
        currentLocation = location

        // keep only the steps recorded within the last 30 seconds
        val currentTime = LocalDateTime.now()

        // Drop entries older than 30 seconds before recording the new step.
        distanceTimeMap.entries.removeIf {
            Duration.between(it.value, currentTime).seconds > 30L
        }

        val curTime = LocalDateTime.now()
        distanceTimeMap[partnerDiff] = curTime

        Log.d("RFTripInfo", "distanceTimeMap key: ${distanceTimeMap.keys}")
        Log.d("RFTripInfo", "distanceTimeMap value: ${distanceTimeMap.values}")

        return partnerDiff
    }
}

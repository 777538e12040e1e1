/*
 * Extends an Android Location, optionally paired with the previous fix, and derives from the pair
 * a travelled distance, a compass direction and, where the fix has none, a speed. Increment and
 * direction are lazy and both read the constructor's previous location; the first read of
 * direction may also write the bearing. Distances fall back to 0 for zero or non-finite
 * coordinates.
 */
package com.lantetix.core.entities.geograph

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.entities.trip.RoutePoint
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

class RFLocation constructor(previous: Location?, current: Location): Location(current) {

    companion object {

        /**
         * Distance in metres from the platform's static helper, which writes its result into the
         * one-element array.
         */
        @JvmStatic
        fun distanceBetween(from: Location, to: Location): Float =
                FloatArray(1).apply {
                    Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, this)
                }[0]

        /**
         * Reading the private delegates evaluates them, so a fix without a bearing but with a
         * previous fix gets its bearing set during serialization.
         */
        fun createForSerialization(location: RFLocation) = location.run{ SerializedRFLocation(directionDelegate, incrementDelegate, latitude, longitude, speed) }

        private fun deg2rad(deg: Double) = Math.PI * deg / 180.0
        private fun rad2deg(rad: Double) = 180.0 * rad / Math.PI
    }

    constructor(current: Location): this(null, current)
    /**
     * Speed is treated as km/h and divided by 3.6 into m/s (36 gives 10), non-finite speed becomes
     * 0, a missing bearing becomes 0 and seconds become milliseconds.
     */
    constructor(routePoint: RoutePoint): this(null, with(Location("passive")) {
        latitude = routePoint.latitude
        longitude = routePoint.longitude
        speed = if (routePoint.speed.isInfinite() || routePoint.speed.isNaN()) 0f else routePoint.speed / 3.6f
        bearing = routePoint.bearing ?: 0f
        time = routePoint.timeInSec * 1000
        return@with this
    })

    private val directionDelegate: String by lazy{calcDirection(previous)}
    private val incrementDelegate: Float by lazy { calcIncrement(previous) }

    val increment: Float get() = incrementDelegate
    val direction: String get() = directionDelegate

    init {
        // Speed is derived only when the fix has none, the times differ and the previous
        // coordinates are finite and not both zero: metres times 1000 over the millisecond gap
        // gives m/s, e.g. 50 m over 5000 ms is 10 m/s. Otherwise an absent or non-finite speed is
        // reset to 0.
        if (!hasSpeed() && previous != null && time != previous.time && (previous.latitude != 0.0 || previous.longitude != 0.0) &&
                !previous.latitude.isNaN() && !previous.latitude.isInfinite() &&
                !previous.longitude.isNaN() && !previous.longitude.isInfinite())
            super.setSpeed(increment * 1000 / abs(time - previous.time))
        else if (!hasSpeed() || speed.isInfinite() || speed.isNaN()) super.setSpeed(0f)
    }

    /**
     * Sends the platform override through the guarded overload, so unset coordinates give 0
     * instead of a distance.
     */
    override fun distanceTo(dest: Location): Float = distanceTo(dest.latitude, dest.longitude)

    /**
     * A reported negative speed counts as no speed, including in the init block.
     */
    override fun hasSpeed(): Boolean = super.hasSpeed() && speed >= 0f

    fun distanceTo(latitude: Double, longitude: Double): Float {
        // A zero latitude or longitude on either point is taken as unset and yields 0.
        if(this.latitude == 0.0 || this.longitude == 0.0 || latitude == 0.0 || longitude == 0.0) return 0f
        if(this.latitude.isInfinite() || this.longitude.isInfinite() || latitude.isInfinite() || longitude.isInfinite() ||
                this.latitude.isNaN() || this.longitude.isNaN() || latitude.isNaN() || longitude.isNaN())
            return 0f

        return FloatArray(1).apply { distanceBetween(this@RFLocation.latitude, this@RFLocation.longitude, latitude, longitude, this) }[0]
    }

    /**
     * EXAMPLE
     *
     * override fun onLocationChanged(location: Location?) {
     *      if(!currentLocation!!.isAhead(lastLocation)) return
     *   }
     * @param toLocation - Location to check if is ahead to location inAngle
     * @param inAngle - angle to check
     */
    fun isAhead(toLocation: Location, inAngle: Int = 180): Boolean {
        //Check if the location lies within inAngle around the current bearing
        return if(hasBearing()){
            val curBear = bearing
            // bearingTo returns -180..180; shifting negatives into 0..360 matches the range of
            // bearing.
            val toBear = bearingTo(toLocation).let {if(it < 0) it + 360 else it }
            // Folds the gap to at most 180 and accepts a target within half of inAngle on either
            // side: bearing 350 and target 10 give 340, folded to 20, and 40 < 180 passes.
            abs(curBear - toBear).let { if(it > 180) (360 - it) * 2 < inAngle else it * 2 < inAngle }
        }else true
    }

    /**
     * EXAMPLE
     * <br>
     *    override fun onLocationChanged(location: Location?) {
     *      if(!currentLocation!!.isAhead(lastLocation)) return
     *                      }
     * <br>
     * @param latitude - Second Location to check if Location is Ahead of
     * @param longitude - Second Location to check if Location is Ahead of
     * @param inAngle - Angle of view
     */
    fun isAhead(latitude: Double, longitude: Double, inAngle: Int = 180) = isAhead(Location("passive").apply {
        // Only the coordinates matter here, because bearingTo reads nothing else.
        speed = 0f
        this.latitude = latitude
        this.longitude = longitude
    }, inAngle)

    fun toLatLng() = LatLng(latitude, longitude)

    private fun calcDirection(previous: Location?): String =
            if(!hasBearing() && previous == null) "X"
            else if (!hasBearing() && previous != null) {

                // Converts both fixes to radians to get the initial great-circle bearing from the
                // previous fix to this one.
                val lat = deg2rad(previous.latitude)
                val lon = deg2rad(previous.longitude)

                val lat1 = deg2rad(latitude)
                val lon1 = deg2rad(longitude)

                val dLon = lon1 - lon

                // The bearing is wrapped into 0..360 degrees and stored, which also marks this fix
                // as having a bearing.
                bearing = ((atan2(Math.sin(dLon) * cos(lat1),
                        cos(lat) * sin(lat1) - sin(lat) * cos(lat1) * cos(dLon)) % (2 * Math.PI) * 180 / Math.PI + 360) % 360).toFloat()
                // 45-degree sectors offset by 22.5; e.g. bearing 100 gives floor(77.5/45) = 1,
                // "E".
                when (floor((bearing - 22.5) / 45).toInt()) {
                    0 -> "NE"
                    1 -> "E"
                    2 -> "SE"
                    3 -> "S"
                    4 -> "SW"
                    5 -> "W"
                    6 -> "NW"
                    else -> "N" }
            }else
                when (floor((bearing - 22.5) / 45).toInt()) {
                    0 -> "NE"
                    1 -> "E"
                    2 -> "SE"
                    3 -> "S"
                    4 -> "SW"
                    5 -> "W"
                    6 -> "NW"
                    else -> "N" }

    /**
     * Gives the metres to the previous fix; unlike distanceTo, it does not treat zero coordinates
     * as unset.
     */
    private fun calcIncrement(previous: Location?): Float =
            if (previous !== null && !previous.latitude.isNaN() && !previous.latitude.isInfinite() &&
                    !previous.longitude.isNaN() && !previous.longitude.isInfinite()) RFLocation.distanceBetween(this, previous)
            else 0f
    private fun calcSpeedByPrevious(p: Location): Float = increment * 1000 / abs(time - p.time)

    private fun calcBearingByPrevious(p: Location): Float {
        p.bearing
        bearingTo(p)
        return 0f
    }
}

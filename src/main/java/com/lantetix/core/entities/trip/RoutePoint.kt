/*
 * Models one GPS fix on a trip for Gson, built either from explicit values or from an Android
 * Location. The Location constructor converts units and derives a compass label from the bearing
 * through the companion helper. Events attach typed string entries to the point.
 */
package com.lantetix.core.entities.trip

import android.location.Location
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Vector

open class RoutePoint (
    @Expose @SerializedName("lat") val latitude: Double,
    @Expose @SerializedName("lng") val longitude: Double,
    @Expose @SerializedName("speed") val speed: Float,
    @Expose @SerializedName("bearing") val bearing: Float?,
    @Expose @SerializedName("time_epoch") val timeInSec: Long,
    @Expose @SerializedName("direction") val direction: String?,
    @Expose @SerializedName("events") var events: Vector<Event>? = null
) {
    constructor (location: Location, event: Vector<Event>? = null) :
            this (
                location.latitude,
                location.longitude,
                if (location.hasSpeed()) location.speed * 3.6f else 0f,
                if (location.hasBearing()) location.bearing else null,
                location.time / 1000,
                bearingToDirection(if (location.hasBearing()) location.bearing else null),
                event?: Vector()
            )

    class Event (
        @Expose @SerializedName("type") val type: String,
        @Expose @SerializedName("content") val content: String,
    )

    companion object {
        private fun bearingToDirection(bearing: Float?): String? {
            // A null bearing gives null; 100° gives 122.5/45 → 2 → E, and 350° gives 8, which
            // and(7) wraps to 0 → N.
            return bearing?.run {
                ((this + 22.5) / 45).toInt().and(7).let { /* range 0 to 7 */
                    arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[it] }
            }
        }
    }
}

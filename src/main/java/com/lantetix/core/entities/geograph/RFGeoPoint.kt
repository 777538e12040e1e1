/*
 * Holds a Gson-serialized coordinate pair and measures metres between pairs, returning 0 when
 * either point is unset.
 */
package com.lantetix.core.entities.geograph

import android.location.Location
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RFGeoPoint(
        @SerializedName("latitude") @Expose val latitude: Double,
        @SerializedName("longitude") @Expose val longitude: Double) {

    /**
     * A zero on either axis counts as unset, as do NaN and infinity.
     */
    fun isValid() = !(latitude.isInfinite() || latitude.isNaN() || longitude.isInfinite() || longitude.isNaN()) &&
            latitude != 0.0 && longitude != 0.0

    fun distanceTo(other: RFGeoPoint): Float = if (isValid() && other.isValid()) FloatArray(1).apply {
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, this) }[0]
    else 0f
}

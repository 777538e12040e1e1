/*
 * Gson-serializable snapshot of an RFLocation's direction, increment in metres, coordinates and
 * speed, filled by RFLocation.createForSerialization.
 */
package com.lantetix.core.entities.geograph

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SerializedRFLocation(
        @SerializedName("direction") @Expose val direction: String,
        @SerializedName("increment") @Expose val increment: Float,
        @SerializedName("latitude") @Expose val latitude: Double,
        @SerializedName("longitude") @Expose val longitude: Double,
        @SerializedName("speed") @Expose val speed: Float)

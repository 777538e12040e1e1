/*
 * Wraps route points keyed by string under the JSON key track_log.
 */
package com.lantetix.core.entities.trip

import com.google.gson.annotations.SerializedName

data class TrackLog (
    @SerializedName("track_log")
    val trackLog: Map<String, RoutePoint>
)

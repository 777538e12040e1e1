/*
 * Decides whether a coordinate gets recorded under the current track level. Event level rejects
 * every point, polygon level accepts points inside any configured polygon, and everything level
 * accepts any point with finite, non-zero latitude and longitude. It starts at event level with no
 * polygons, and the update methods replace either setting.
 */
package com.lantetix.core.entities.asset

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

class RFTrackConfig {

    private var trackPolygons: List<List<LatLng>>
    private var trackLevel: Int

    fun pointQualified(location: Location): Boolean{
        return pointQualified(location.latitude, location.longitude)
    }

    fun pointQualified(lat: Double, lng: Double): Boolean{
        // Zero on either axis counts as no fix, so points exactly on the equator or prime meridian
        // are rejected too.
        if (lat == 0.0 || lng == 0.0) {
            return false
        }
        if (lat.isInfinite() || lng.isInfinite() || lat.isNaN() || lng.isNaN()) {
            return false
        }

        when (trackLevel) {
            RECORD_POLYGON -> {
                if(trackPolygons.isEmpty()){
                    return false
                }
                for (polygon in trackPolygons) {
                    // The true flag makes PolyUtil treat polygon edges as geodesic lines.
                    if (PolyUtil.containsLocation(lat, lng, polygon, true)) {
                        return true
                    }
                }
                return false
            }
            RECORD_EVERYTHING -> return true
            else -> return false
        }
    }

    constructor() {
        this.trackLevel = RECORD_EVENT
        this.trackPolygons = listOf()
    }

    fun updatePolygons(polygons: List<List<LatLng>>) {
        trackPolygons = polygons
    }

    fun updateTrackLevel(levelId: Int) {
        // Out-of-range levels fall back to event-only recording
        this.trackLevel = if (levelId in RECORD_EVENT..RECORD_EVERYTHING) levelId else RECORD_EVENT
    }

    companion object {
        const val TAG = "RFTrackConfig"
        const val RECORD_EVENT = 1
        const val RECORD_POLYGON = 2
        const val RECORD_EVERYTHING = 3
    }
}

/*
 * Passes loaded polygon rings to RFTripProvider as its tracking polygon and logs the full data.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.google.android.gms.maps.model.LatLng

// Hands the loaded polygon data to RFTripProvider as its tracking polygon
internal class TrackingPolygonLoader(
    private val provider: RFIncentiveProvider
) : (List<List<LatLng>>) -> Unit {
    override fun invoke(polygonData: List<List<LatLng>>) {
        Log.d("RFIncentiveProvider", "polygon data loaded successfully: $polygonData")
        
        // Called on RFTripProvider itself, not on an instance, so it replaces the polygon shared
        // by all its users.
        RFTripProvider.setTrackingPolygon(polygonData)
        Log.d("RFIncentiveProvider", "incentives size: ${provider.incentives.size}")
    }
}

/*
 * Declares the map screen's contract between three roles. The view controller is generic over
 * marker and marker-builder types. The interactor supplies incentives, their status and trigger
 * points, trip audit state and location updates. The presenter is driven by lifecycle and click
 * callbacks. Keeping the marker types generic lets the presenter and view exchange markers without
 * the contract naming a map library type.
 */
package com.lantetix.rf.pages.main.map

import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import io.reactivex.Observable

interface MapContract {

    interface ViewCtrl<MARKER, MARKER_BUILDER> {
        fun addMarker(options: MARKER_BUILDER): MARKER
        fun removeMarker(marker: MARKER): Boolean
        fun clearMarker()
        fun showTraffic(isShow: Boolean)
        /**
         * Callers may omit forced, which then defaults to false.
         */
        fun recenter(location: RFLocation, forced: Boolean = false)
    }

    interface Interactor {
        fun onResume()
        fun onDestroy()

        fun getIncentive(id: String): RFIncentive?
        fun getIncentives(): Collection<RFIncentive>
        fun getIncentiveStatus(incentive: RFIncentive): RFIncentive.Status
        fun getIncentiveTriggerPoint(incentive: RFIncentive): LatLng?
        fun getIncentiveServerMsg(id: String): String?
        fun getLastLocationObservable(): Observable<RFLocation>
        fun reclaimIncentive(incentive: RFIncentive)

        fun hasEndAudit(): Boolean
    }

    interface Presenter<MARKER> {
        fun onResume()
        fun onDestroy()
        fun onMapReady()

        fun repaintMarkers()
        fun incentiveOnClick(marker: MARKER): Boolean
        fun myLocationOnClick()
    }
}

/*
 * Declares the three sides of the inspector page. The view exposes the map and adds markers,
 * polygons and circles to it. The presenter receives map taps, clicks and button actions. The
 * interactor uploads pending incentive builders and exposes an untyped event stream.
 */
package com.lantetix.rf.pages.debugsets.inspector

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import io.reactivex.Observable

/**
 * MVP contracts for the inspector page
 */
interface InspectorContract {
    interface ViewCtrl {
        fun getMap(): GoogleMap?
        fun addMarker(markerOption: MarkerOptions): Marker
        fun addPolygon(polyOption: PolygonOptions): Polygon
        fun addCircle(circleOption: CircleOptions): Circle
        fun onLocationUpdate(location: RFLocation)
    }
    interface Presenter {
        fun onInspect(latLng:LatLng)
        fun onSubmit()
        fun onAdd()
        fun onPop()
        fun initStates()
        fun onDestroy()
        /**
         * Both click handlers return a Boolean, as Google Maps click listeners do, where true
         * marks the click as consumed.
         */
        fun onPolygonClick(polygon: Polygon): Boolean
        fun onMarkerClick(marker: Marker): Boolean
    }
    interface Interactor {
        fun uploadIncentive(pendings: Collection<RFIncentive.Builder>): Observable<Boolean>
        fun getItem(id: String): Any
        fun getDetailsOfLatLng(latLng: LatLng)
        fun onDestroy()
        /**
         * The stream is typed Any, so receivers must cast each item, as they must with getItem's
         * result.
         */
        fun toObservable(): Observable<Any>
    }
}

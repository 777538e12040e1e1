/*
 * Builds a map inspection screen: the outer fragment inflates the layout and wires the back,
 * inspect, follow and layer buttons, while the nested InspectorMapFragment owns the GoogleMap and
 * hands map events to an InspectorPresenter. The outer fragment learns about the map child only
 * through onAttachFragment, so every button handler tolerates a missing child and falls back to a
 * default result. The child creates its presenter in onAttach, requests the map, and in onMapReady
 * sets up listeners, calls presenter.initStates, then centres on the last known device location
 * and passes it to presenter.onInspect two seconds later. The presenter is given this child as its
 * InspectorContract.ViewCtrl, through which map objects are drawn and location updates extend a
 * trail line while following is on.
 */
package com.lantetix.rf.pages.debugsets.inspector

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentInspectorBinding
import com.lantetix.rf.entities.internal.ResPackage

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class InspectorFragment : RFFragment() {
    /**
     * Assigned in onCreateView; the handlers set up in onViewCreated dereference it with !!, so
     * they depend on onCreateView having run first.
     */
    private var binding : FragmentInspectorBinding? = null
    /**
     * Stays null until the child map fragment attaches, which is why the button handlers call it
     * with ?. and supply fallbacks.
     */
    private var mapFragment : InspectorMapFragment? =null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        return FragmentInspectorBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    @Deprecated("Deprecated in Java")
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Only an InspectorMapFragment child is kept; other child fragments are ignored.
        if (childFragment is InspectorMapFragment) {
            mapFragment = childFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = this@InspectorFragment
        binding!!.fragInspectorBack.setOnClickListener {
            (fragment.activity as RFActivity).router.pop()
        }
        binding!!.fragInspectorInspect.background = this.resHolder.drawableBtn.primary
        binding!!.fragInspectorInspect.setOnClickListener {
            fragment.mapFragment?.onInspect()
        }
        binding!!.fragInspectorFollow.background = this.resHolder.drawableBtn.primary
        binding!!.fragInspectorFollow.setOnClickListener {
            val btn = it as AppCompatButton
            // followMyLocation flips the follow state and returns the new value; with no map child
            // this yields false, so the button keeps the Follow label and primary drawable.
            val onOff = fragment.mapFragment?.followMyLocation() ?: false
            btn.background = if (onOff) { this.resHolder.drawableBtnAlert.primary } else { this.resHolder.drawableBtn.primary }
            btn.text = if (onOff) { "Release" } else { "Follow" }
        }
        // These initial values match the NORMAL result of switchDisplayLayer, so the indicator
        // agrees with the map before the first tap.
        binding!!.fragInspectorLayerDesc.setTextColor(Color.BLACK)
        binding!!.fragInspectorLayerDesc.text = "NORMAL"
        binding!!.fragInspectorLayer.setColorFilter(Color.GRAY)
        binding!!.fragInspectorLayer.setOnClickListener {
            // With no map child, the gray NORMAL pair is used and the map type is untouched.
            val pair = fragment.mapFragment?.switchDisplayLayer() ?: (Color.GRAY to "NORMAL")
            fragment.binding?.fragInspectorLayer?.setColorFilter(pair.first)
            fragment.binding?.fragInspectorLayerDesc?.text = pair.second
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {

    }

    /**
     * Also serves as the presenter's view: the add* methods draw onto the map and onLocationUpdate
     * moves the camera and extends the trail.
     */
    class InspectorMapFragment : SupportMapFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnPolygonClickListener, InspectorContract.ViewCtrl {
        /**
         * Created in onAttach; read-only from outside so other code cannot swap the presenter.
         */
        lateinit var presenter : InspectorContract.Presenter
            private set
        /**
         * Null until onMapReady; addMarker, addCircle and addPolygon use !!, so they throw if
         * called before the map is ready.
         */
        private var gMap : GoogleMap? = null

        /**
         * Trail of followed locations; dropped whenever following is switched on so each session
         * starts a new line.
         */
        private var polyline : Polyline? = null
        private var follow : Boolean = false

        override fun onAttach(context: Context) {
            super.onAttach(context)

            // The presenter must exist before getMapAsync, because onMapReady calls
            // presenter.initStates and the click handler uses it.
            this.presenter = InspectorPresenter(context as RFActivity, this)
            this.getMapAsync(this)
        }

        override fun onMapReady(gMap: GoogleMap) {
            this.gMap = gMap
            // The Maps SDK throws a SecurityException here if location permission has not been
            // granted.
            this.gMap?.isMyLocationEnabled = true

            val fragment = this@InspectorMapFragment
            // The presenter's Boolean is returned to the map; per the Maps API, true consumes the
            // click and suppresses the default marker behaviour.
            this.gMap?.setOnMarkerClickListener {
                fragment.presenter.onMarkerClick(it)
            }

            // Fixed starting target, shown until the device location is known.
            this.gMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(37.0902, -95.7129)))
            this.presenter.initStates()

            // Center on the last known device location, then inspect it after a short delay
            Observable.create<LatLng> { emitter ->
                LocationServices.getFusedLocationProviderClient(fragment.requireContext())
                    .lastLocation.addOnSuccessListener {
                        // lastLocation may succeed with null; then the stream completes without
                        // emitting, so neither the camera move nor the delayed inspect happens.
                        it?.latitude?.let { lat ->
                            it.longitude.let { lng ->
                                val latLng = LatLng(lat, lng)
                                emitter.onNext(latLng)
                                emitter.onComplete()
                            }
                        } ?: emitter.onComplete()
                    }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Camera calls must run on the main thread, hence observeOn before this map
                    // step.
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(it, 13.0f))
                    it
                }.observeOn(Schedulers.io())
                .delay(2L, TimeUnit.SECONDS).subscribe(object: Observer<LatLng> {
                    private var d : Disposable? = null
                    override fun onSubscribe(d: Disposable) { this.d = d }
                    override fun onComplete() {
                        this.d?.let {
                            if (!it.isDisposed) it.dispose()
                        }
                    }
                    // An error is handled like completion: the subscription is disposed and
                    // nothing is inspected.
                    override fun onError(e: Throwable) { this.onComplete() }
                    override fun onNext(t: LatLng) { fragment.presenter.onInspect(t) }
                })
        }

        override fun onDestroyView() {
            // Removes every marker, circle, polygon and polyline added through this view.
            this.gMap?.clear()
            super.onDestroyView()
        }

        override fun onDestroy() {
            // Guards against onDestroy running when onAttach never assigned the presenter, which
            // would otherwise throw UninitializedPropertyAccessException.
            if (this::presenter.isInitialized) {
                this.presenter.onDestroy()
            }
            super.onDestroy()
        }

        override fun getMap(): GoogleMap? = this.gMap

        override fun onLocationUpdate(location: RFLocation) {
            if (this.follow) {
                // Keeps the current zoom, bearing and tilt and only moves the target; each ?:
                // return leaves the whole method if the map is gone, skipping the trail update
                // too.
                this.gMap?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.builder().target(location.toLatLng())
                            .zoom(this.gMap?.cameraPosition?.zoom ?: return)
                            .bearing(this.gMap?.cameraPosition?.bearing ?: return)
                            .tilt(this.gMap?.cameraPosition?.tilt ?: return)
                            .build()
                ))

                // The first update after following starts creates the line; later updates append
                // one point each.
                if (this.polyline == null) {
                    this.polyline = this.gMap?.addPolyline(
                        PolylineOptions().color(Color.DKGRAY)
                            .width(3f)
                            .clickable(false)
                            .geodesic(true)
                            .add(location.toLatLng()))
                } else {
                    this.polyline = this.polyline?.also {
                        // The points list is modified and written back through the setter, since
                        // changing the returned list alone does not redraw the line.
                        it.points = it.points.also {
                            it.add(location.toLatLng())
                        }
                    }
                }
            }
        }

        override fun addMarker(opt: MarkerOptions): Marker = this.gMap!!.addMarker(opt)!!

        override fun addCircle(opt: CircleOptions): Circle = this.gMap!!.addCircle(opt)

        override fun addPolygon(opt: PolygonOptions): Polygon = this.gMap!!.addPolygon(opt)

        override fun onMarkerClick(marker: Marker): Boolean = this.presenter.onMarkerClick(marker)

        override fun onPolygonClick(polygon: Polygon) = this.presenter.onPolygonClick(polygon)

        /**
         * Inspects whatever point is currently at the centre of the camera; does nothing if the
         * map is not ready.
         */
        fun onInspect() {
            val presenter = this.presenter

            this.gMap?.let {
                it.cameraPosition?.let {
                    it.target?.let {
                        presenter.onInspect(it)
                    }
                }
            }
        }

        fun followMyLocation() : Boolean {
            // Switching on clears the old trail, while switching off leaves the drawn trail on the
            // map.
            this.follow = !this.follow

            if (this.follow) {
                this.polyline?.remove()
                this.polyline = null
            }

            return this.follow
        }

        // Cycles NORMAL -> HYBRID -> TERRAIN -> NORMAL and returns the indicator color and label
        fun switchDisplayLayer() : Pair<Int, String> {
            // A null map, or any type other than NORMAL or HYBRID, falls to the last branch; for
            // example, TERRAIN returns to NORMAL with gray, while a null map returns gray NORMAL
            // without changing anything.
            val type = this.gMap?.mapType
            return if (type != null && type == GoogleMap.MAP_TYPE_NORMAL) {
                this.gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                Color.BLUE to "SATELLITE"
            } else if (type != null && type == GoogleMap.MAP_TYPE_HYBRID) {
                this.gMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                Color.GREEN to "TERRAIN"
            } else {
                this.gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                Color.GRAY to "NORMAL"
            }
        }
    }
}

/*
 * Shows a map in a child fragment where the user places a single draggable marker, and sends each
 * placement to the presenter created on attach. The parent copies its starting coordinate and zoom
 * into the child when the child attaches, and wires the child's submitLatLng callback to
 * presenter.onPick. The top bar's back and confirm buttons call onPop and onConfirm, and theme
 * changes recolor that bar.
 */
package com.lantetix.rf.pages.location_picker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentLocationPickerBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFLocationHolder
import kotlin.Pair

class LocationPickerFragment : RFFragment(), LocationPickerContract.ViewCtrl {

    private var binding: FragmentLocationPickerBinding? = null
    private lateinit var presenter: LocationPickerContract.Presenter

    private var defaultLatLng: LatLng? = null
    private var defaultZoom: Float = 15f

    /**
     * Returns this so it can be chained after construction; it only has an effect if called before
     * the child MapFragment attaches, because the values are copied into the child just once, in
     * onAttachFragment.
     */
    fun setLatLng(latLng: LatLng?, defaultZoom: Float = 15f): LocationPickerFragment {
        this.defaultLatLng = latLng
        this.defaultZoom = defaultZoom

        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast ties this fragment to an RFActivity host; attaching to any other context throws
        // ClassCastException.
        presenter = LocationPickerPresenter(context as RFActivity, this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentLocationPickerBinding.inflate(inflater, container, false)
        // The binding is non-null from here on; onThemeChange reads it only through safe calls, so
        // a theme change with no view is ignored.
        return binding!!.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.let {
            it.fragLocationPickerTopbar.cellTopbarTitle.text = "Pick Location"
            it.fragLocationPickerTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
            it.fragLocationPickerTopbar.cellTopbarBtnLeft.setOnClickListener {
                // Disabling the button blocks a second tap from requesting a second pop.
                it.isEnabled = false
                presenter.onPop()
            }
            it.fragLocationPickerTopbar.cellTopbarTextRight.text = "Confirm"
            it.fragLocationPickerTopbar.cellTopbarTextRight.visibility = View.VISIBLE
            it.fragLocationPickerTopbar.cellTopbarTextRight.setOnClickListener {
                presenter.onConfirm()
            }
        }
    }
    override fun displayPotential(addressList: List<Pair<LatLng, String>>) {

    }
    override fun placeValid(isValid: Boolean) {

    }
    @Deprecated("Deprecated in Java")
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Only a MapFragment child gets the defaults; its callback forwards every placement to the
        // presenter, which keeps just the latest.
        if (childFragment is MapFragment) {
            childFragment.defaultLatLng = defaultLatLng
            childFragment.defaultZoom = defaultZoom
            childFragment.submitLatLng = {
                presenter.onPick(it)
            }
        }
    }
    /**
     * Day and dark modes take background and text colors from different resHolder palettes, while
     * the back arrow uses the brand color of resPack in both.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if (inDayTime) {
            binding?.fragLocationPickerTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorText.secondary)
        } else {
            binding?.fragLocationPickerTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragLocationPickerTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorTextDark.secondary)
        }
    }

    /**
     * Map child that keeps one draggable marker and reports its position through submitLatLng when
     * the map is ready, on a map tap, at drag end and on a my-location tap.
     */
    class MapFragment: SupportMapFragment(), OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMyLocationButtonClickListener {

        private lateinit var gMap: GoogleMap
        /**
         * Assigned only in onMapReady, so handlers that can run earlier check isInitialized first.
         */
        lateinit var marker: Marker

        var defaultLatLng: LatLng? = null
        var defaultZoom: Float = 15f
        /**
         * No-op by default, so a placement reported before the parent assigns a callback is
         * dropped.
         */
        var submitLatLng: (LatLng) -> Unit = {}

        override fun onCreate(savedInstance: Bundle?) {
            super.onCreate(savedInstance)
            getMapAsync(this)
        }
        override fun onMapReady(gMap: GoogleMap) {
            this.gMap = gMap

            // The start point is the explicit default if set, otherwise the last device location
            // from RFLocationHolder, otherwise the fixed fallback below.
            var latLng = defaultLatLng
            if (latLng == null) {
                latLng = RFLocationHolder.lastLocation?.let {
                    LatLng(it.latitude, it.longitude)
                }
            }

            gMap.apply {
                // The Maps SDK throws SecurityException here if location permission has not been
                // granted.
                isMyLocationEnabled = true
                isTrafficEnabled = false
                uiSettings.isTiltGesturesEnabled = false

                val markerOption: MarkerOptions
                if (latLng !== null) {
                    setCamera(latLng, defaultZoom)
                    markerOption = MarkerOptions().position(latLng).draggable(true)
                } else {
                    // No known location: show the whole map zoomed out
                    val skyCenter = LatLng(37.0902, -95.7129)
                    setCamera(skyCenter, 1f)
                    markerOption = MarkerOptions().position(skyCenter).draggable(true)
                }

                // Reporting the initial position at once gives the presenter a value even if the
                // user never touches the map.
                marker = addMarker(markerOption)!!
                submitLatLng(marker.position)

                setOnMapClickListener(this@MapFragment)
                setOnMarkerDragListener(this@MapFragment)
                setOnMyLocationButtonClickListener(this@MapFragment)
            }
        }
        /**
         * Jumps without animation. An explicit zoom is used as given; otherwise the current zoom
         * is kept unless it is below 10, when 15 is used. For example, after the fallback view at
         * zoom 1, a call without a zoom lands at 15, while a current zoom of 12 stays 12.
         */
        private fun setCamera(latLng: LatLng, targetZoom: Float? = null) {
            var nowZoom = targetZoom ?: gMap.cameraPosition.zoom
            if (targetZoom == null && nowZoom < 10f) {
                nowZoom = 15f
            }

            gMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, nowZoom)
            )
        }
        /**
         * Same zoom rule as setCamera, but animates the camera instead of jumping.
         */
        private fun moveCamera(latLng: LatLng, targetZoom: Float? = null) {
            var nowZoom = targetZoom ?: gMap.cameraPosition.zoom
            if (targetZoom == null && nowZoom < 10f) {
                nowZoom = 15f
            }
            gMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, nowZoom)
            )
        }

        override fun onMarkerDrag(m: Marker) {

        }
        override fun onMarkerDragStart(m: Marker) {

        }
        /**
         * The marker is moved and reported before the camera animates, so the presenter has the
         * new point even if the animation is interrupted.
         */
        override fun onMapClick(point: LatLng) {
            if (::marker.isInitialized) {
                marker!!.position = point
                submitLatLng(point)
                moveCamera(point)
            }
        }
        /**
         * The marker passed in is the only one this fragment adds, so reading the field gives the
         * dropped position.
         */
        override fun onMarkerDragEnd(m: Marker) {
            moveCamera(m.position)
            submitLatLng(marker.position)
        }
        /**
         * Returning true consumes the click, so the map skips its default camera move and info
         * window.
         */
        override fun onMarkerClick(m: Marker): Boolean {
            moveCamera(m.position)
            return true
        }
        /**
         * Returning true, when there is no marker or no known location, suppresses the map's
         * default recentering. Returning false after moving the marker lets the map recenter the
         * camera on the user itself.
         */
        override fun onMyLocationButtonClick(): Boolean {
            if (!::marker.isInitialized) {
                return true
            }

            RFLocationHolder.lastLocation?.let {
                marker.position = LatLng(it.latitude, it.longitude)
                submitLatLng(marker.position)
            } ?: return true

            return false
        }

    }
}

/*
 * Shows a Google map that follows the device location and lets a presenter drive its markers,
 * traffic layer and camera. The fragment creates the presenter on attach, inflates the layout and
 * records touch times on view creation, then asks for the map asynchronously. Once onMapReady runs
 * it wires a camera listener that rotates the compass button, applies the style and places the
 * camera. After that the presenter pushes locations through recenter and manages markers through
 * addMarker, removeMarker and clearMarker. lastLocation, isDayTime, isAnimating and lastTouch are
 * shared by these paths, and addMarker throws until the map is ready.
 */
package com.lantetix.rf.pages.main.map

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentMainMapBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.disposables.Disposable

class MapFragment : RFFragment(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    MapContract.ViewCtrl<Marker, MarkerOptions> {

    private var binding: FragmentMainMapBinding? = null
    private lateinit var presenter: MapContract.Presenter<Marker>
    private var gMap: GoogleMap? = null
    private var cpListener: CameraPositionListener? = null

    private var currentBearing = 0f
    private var isAnimating = false

    private var vehicleDetailDisposable: Disposable? = null

    private var lastTouch = 0L
    /**
     * True for five seconds after the last touch: if lastTouch is 10,000 ms and now is 13,000 ms,
     * 3,000 is below 5,000 and the user still counts as touching, so recenter leaves the camera
     * alone.
     */
    private val isTouching: Boolean
        get() {
            val pastStamp = System.currentTimeMillis() - lastTouch
            return 5 * 1000 > pastStamp
        }

    // data
    private var lastLocationMarker: Marker? = null
    /**
     * Starts from the location already held by RFLocationHolder, so a fix known before this
     * fragment existed decides the first map style and camera position.
     */
    private var lastLocation: RFLocation? = RFLocationHolder.lastLocation
    private var isDayTime = true

    override val reportName: String
        get() = "MapFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = MapPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMainMapBinding.inflate(inflater, container, false)
        // Returning false leaves the touch unconsumed, so the map still gets every gesture; the
        // interceptor only stamps the time.
        binding.root.setTouchInterceptor {
            lastTouch = System.currentTimeMillis()
            false
        }
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (childFragmentManager.findFragmentById(R.id.frag_main_map_gmap) as? SupportMapFragment)?.getMapAsync(this)

        // controls
        binding!!.fragMainMapMyLocation.setOnClickListener {
            presenter.myLocationOnClick()
            // The button stays disabled after a click until recenter re-enables it when the
            // presenter delivers a location.
            it.isEnabled = false
        }

        binding!!.fragMainMapCompass.setOnClickListener(this::compassOnClick)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onMapReady(map: GoogleMap) {
        gMap = map
        cpListener = CameraPositionListener(map).apply {
            setOnCameraPositionChange(object : CameraPositionListener.OnCameraPositionChange {
                override fun onChange(cameraPosition: CameraPosition) {
                    val curBearing = cameraPosition.bearing
                    binding?.fragMainMapCompass?.visibility = View.VISIBLE
                    // Rotating by 360 minus the bearing counter-rotates the icon: a camera bearing
                    // of 90 gives a rotation of 270, so the icon turns back by the same angle the
                    // map turned.
                    binding?.fragMainMapCompass?.rotation = 360 - curBearing
                }
            })
        }

        gMap?.setOnMarkerClickListener(this)
        presenter.onMapReady()

        val hasLocation = lastLocation != null
        // don't move the logic, setMapStyle have rely on the variables above
        setMapStyle(hasLocation, isDayTime)

        gMap?.setMyLocationEnabled(true)
        // The built-in location button is hidden because the layout supplies its own, and the
        // built-in compass is off in favour of the rotating compass button.
        gMap?.uiSettings?.setMyLocationButtonEnabled(false)
        gMap?.uiSettings?.setScrollGesturesEnabled(true)
        gMap?.uiSettings?.setCompassEnabled(false)

        lastLocation?.apply {
            gMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 15f))
        } ?: run {
            // With no known location the camera only moves to a fixed coordinate and keeps its
            // default zoom, unlike the zoom 15 used when a location exists.
            gMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(37.0902, -95.7129)))
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Re-runs the same style choice as onMapReady with the new day or night flag, then
        // recolours both buttons and asks the presenter to repaint markers for the new theme.
        isDayTime = inDayTime
        setMapStyle(lastLocation != null, isDayTime)

        binding?.fragMainMapMyLocation?.setColorFilter(resPack.colorGreenIcon.primary)
        // create a new drawable map button drawable with option
        binding?.fragMainMapMyLocation?.setBackground(mapBtnDrawable(resPack))

        binding?.fragMainMapCompass?.setColorFilter(
            if (RFConstant.attributes.alwaysFacingNorth) {
                resPack.colorBrand.primary
            } else {
                resPack.colorGreenIcon.primary
            }
        )
        binding?.fragMainMapCompass?.setBackground(mapBtnDrawable(resPack))

        presenter.repaintMarkers()
    }

    override fun onPause() {
        vehicleDetailDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        gMap = null
        binding = null
        cpListener?.onDestroy()
        // The presenter is only assigned in onAttach, so the check keeps onDestroy from touching
        // an uninitialised lateinit property.
        if (::presenter.isInitialized) {
            presenter.onDestroy()
        }
        super.onDestroy()
    }

    /** Google Maps Utils: OnMarkerClickListener */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning true from this Maps callback consumes the click, which suppresses the map's
        // default marker handling; false lets it run.
        return presenter.incentiveOnClick(marker)
    }

    override fun recenter(location: RFLocation, forced: Boolean) {
        // A new location re-enables the my-location button that its click handler disabled.
        if (binding?.fragMainMapMyLocation?.isEnabled != true) {
            binding?.fragMainMapMyLocation?.isEnabled = true
        }
        // Automatic follow is skipped while the user is touching; a forced call moves anyway and
        // also bypasses the GPS-only check in moveCamera.
        if (!isTouching || forced) {
            moveCamera(location, ignoreProvider = forced)
        }
        // The first location switches the map from the disabled style to the normal one.
        if (lastLocation == null) {
            setMapStyle(true, isDayTime)
        }
        lastLocation = location
    }

    override fun addMarker(options: MarkerOptions): Marker {
        // gMap is null before onMapReady and after onDestroy, and the exception is thrown in both
        // cases.
        return gMap?.addMarker(options) ?: throw PermissionDeniedException("Map not ready")
    }

    override fun removeMarker(marker: Marker): Boolean {
        marker.remove()
        return true
    }

    override fun clearMarker() {
        // GoogleMap.clear removes every marker and any other overlay drawn on the map.
        gMap?.clear()
    }

    override fun showTraffic(isShow: Boolean) {
        gMap?.isTrafficEnabled = isShow
    }

    /** private helper */
    private fun setMapStyle(hasLocation: Boolean, inDayTime: Boolean) {
        // set for map style
        if (inDayTime) {
            // Four styles cover the day or night and location or no location combinations; the
            // disabled variants mark a map without a known position.
            if (hasLocation) {
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_day))
            } else {
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_day_disabled))
            }
        } else {
            if (hasLocation) {
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_night))
            } else {
                gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_night_disabled))
            }
        }
    }


    /**
     * The zoom default is read from the current camera at call time, so a plain call keeps the
     * user's zoom.
     */
    private fun moveCamera(location: RFLocation, zoom: Float? = gMap?.cameraPosition?.zoom, ignoreProvider: Boolean = false) {
        // Updates that arrive while an animation runs are dropped rather than queued, so
        // successive animations do not cancel each other.
        if (isAnimating) {
            return
        }
        // Once a location is known, only GPS fixes move the camera; a fix from another provider is
        // ignored unless ignoreProvider is set.
        if (lastLocation != null && !ignoreProvider && location.provider != LocationManager.GPS_PROVIDER) {
            return
        }
        // Cleared again only in the animation's onCancel or onFinish callback.
        isAnimating = true

        // The heading is updated only when speed and increment both exceed 1.4; at a speed of 1.0
        // the previous bearing is kept, so a slow or standing device does not spin the map.
        if (location.hasBearing() && location.hasSpeed() && location.speed > 1.4f && location.increment > 1.4f) {
            currentBearing = location.bearing
        }
        // A missing zoom or one below 10 becomes 15: zoom 8 gives 15, zoom 12 stays 12.
        val z = if (zoom == null || zoom < 10f) 15f else zoom
        val cpBuilder = CameraPosition.Builder()
            .target(LatLng(location.latitude, location.longitude))
            .zoom(z)
        // In heading-up mode the current tilt is kept; in north mode the bearing is 0 and tilt is
        // left at the builder's default.
        if (!RFConstant.attributes.alwaysFacingNorth) {
            cpBuilder
                .bearing(currentBearing)
                .tilt(gMap?.cameraPosition?.tilt ?: 0f)
        } else {
            cpBuilder.bearing(0f)
        }

        gMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cpBuilder.build()), object : GoogleMap.CancelableCallback {
            override fun onCancel() {
                isAnimating = false
            }

            override fun onFinish() {
                isAnimating = false
            }
        })
    }

    private fun compassOnClick(view: View) {
        // The north lock is toggled globally and saved before the camera is rebuilt from the new
        // value.
        RFConstant.attributes.alwaysFacingNorth = !RFConstant.attributes.alwaysFacingNorth
        RFPreferenceProvider.saveConfig(view.context)
        val resPack = RFRegionProvider.getResPack(view.context)

        // Keeps the current target and zoom but resets tilt to 0; the non-null assertion throws if
        // the compass is clicked before the map is ready.
        val camera = CameraPosition.Builder()
            .target(gMap!!.cameraPosition.target)
            .zoom(gMap?.cameraPosition?.zoom ?: 15f)
            .bearing(if (RFConstant.attributes.alwaysFacingNorth) 0f else currentBearing)
            .tilt(0f)
        if (RFConstant.attributes.alwaysFacingNorth) {
            (view as AppCompatImageButton).setColorFilter(resPack.colorBrand.primary)
        } else {
            (view as AppCompatImageButton).setColorFilter(resPack.colorIcon.primary)
        }
        gMap?.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()))
    }

    private fun mapBtnDrawable(resPack: ResPackage): Drawable {
        // Falls back to 4 dp when the fragment has no context.
        val pad = context?.resources?.getDimensionPixelSize(R.dimen.edge_xs) ?: 4.dp2px()
        val glowBg = GradientDrawable().apply {
            // The radial gradient radius is half the button dimension, so it spans the circle from
            // centre to edge.
            var r: Float = context?.resources?.getDimension(R.dimen.round_btn_m) ?: 36.dp2px().toFloat()
            r /= 2
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            gradientRadius = r
            colors = intArrayOf(
                0x00000000,
                0x00000000
            )
        }

        val bgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(pad, 0x00000000)
            setColor(resPack.colorContainerBackground.primary)
        }

        // The glow layer sits beneath the filled oval in the normal state.
        val normalProgressDrawable = LayerDrawable(arrayOf(glowBg, bgDrawable))

        val pressedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(pad, 0x00000000)
            setColor(resPack.colorIconBackground.secondary)
        }

        val disableDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(0.dp2px(), 0x00000000)
            setColor(0x00000000)
        }

        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the plain enabled one or it would never be chosen.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), normalProgressDrawable)
            // When disabled the button background is fully transparent.
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
        }
    }

    /**
     * Registers itself for all four camera events as soon as it is constructed and detaches from
     * each in onDestroy; only camera movement is forwarded, passing the map's current position to
     * the single listener.
     */
    private class CameraPositionListener(private val googleMap: GoogleMap) :
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveCanceledListener {

        private val camera get() = googleMap.cameraPosition
        private var listener: OnCameraPositionChange? = null

        init {
            googleMap.setOnCameraMoveStartedListener(this)
            googleMap.setOnCameraMoveListener(this)
            googleMap.setOnCameraIdleListener(this)
            googleMap.setOnCameraMoveCanceledListener(this)
        }

        fun onDestroy() {
            googleMap.setOnCameraMoveStartedListener(null)
            googleMap.setOnCameraMoveListener(null)
            googleMap.setOnCameraIdleListener(null)
            googleMap.setOnCameraMoveCanceledListener(null)
            listener = null
        }

        override fun onCameraIdle() {

        }

        override fun onCameraMoveStarted(reason: Int) {

        }

        override fun onCameraMove() {
            // Fires repeatedly while the camera moves, including during animations, so the compass
            // keeps pace with programmatic turns as well as gestures.
            listener?.onChange(camera)
        }

        override fun onCameraMoveCanceled() {

        }

        fun setOnCameraPositionChange(listener: OnCameraPositionChange) {
            this.listener = listener
        }

        fun clearOnCameraPositionChange() {
            this.listener = null
        }

        interface OnCameraPositionChange {
            fun onChange(cameraPosition: CameraPosition)
        }
    }
}

// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), whose renderer cannot run here. It draws
// nothing: it keeps the markers, circles, polygons and polylines added to it (until removed or cleared), the camera
// position (moves and animations apply at once, then the camera listeners and the animation callback are told),
// the map type, style and switches, so that tests can read back what the code placed (getMarkers() ... getCameraPosition())
// and play a user's tap (performMarkerClick, performMapClick).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the Maps SDK, which throws IllegalStateException when called off the main thread, no
 * method here checks the thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    /** Returns whether the click was consumed, as the callers here use it. */
    public interface OnPolygonClickListener { boolean onPolygonClick(Polygon polygon); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private MapStyleOptions mapStyle;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;

    public Marker addMarker(MarkerOptions options) { Marker m = new Marker(options, markers); markers.add(m); return m; }
    public Circle addCircle(CircleOptions options) { Circle c = new Circle(options, circles); circles.add(c); return c; }
    public Polygon addPolygon(PolygonOptions options) { Polygon p = new Polygon(options, polygons); polygons.add(p); return p; }
    public Polyline addPolyline(PolylineOptions options) { Polyline p = new Polyline(options, polylines); polylines.add(p); return p; }

    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * The Maps SDK throws SecurityException here without a location permission; this stub only
     * stores the flag.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    /**
     * Always true here, while the Maps SDK returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) { mapStyle = style; return true; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    /**
     * Nothing here plays a drag, a my-location tap or a cancelled camera move, so this listener,
     * the next and the move-canceled one are stored but never called.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener l) { markerDragListener = l; }
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { myLocationButtonClickListener = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { cameraMoveStartedListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMoveListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener l) { cameraMoveCanceledListener = l; }

    // Read-back and user actions for tests (not called by the app).
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public MapStyleOptions getMapStyle() { return mapStyle; }

    /** A tap on a marker: the click listener decides; true when it consumed the click. */
    public boolean performMarkerClick(Marker marker) {
        // With no listener, or when it returns false, the Maps SDK centres the camera on the
        // marker and opens its info window; here nothing else happens.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }
}

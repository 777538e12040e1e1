// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps): the camera changes the code
// asks for (new target, new target and zoom, whole new camera position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(latLng, null, null); }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom, null); }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) { return new CameraUpdate(null, null, cameraPosition); }
}

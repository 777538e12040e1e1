// Stand-in for com.google.android.gms.location.LocationServices of Google Play services location
// (play-services-location), which needs Google Play services on a device. Hands out one shared fused location
// client and one shared geofencing client, into which tests or the host push locations and transitions.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private static final FusedLocationProviderClient FUSED = new FusedLocationProviderClient();
    private static final GeofencingClient GEOFENCING = new GeofencingClient();

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return FUSED;
    }

    static GeofencingClient getGeofencingClientIfAny() { return GEOFENCING; }

    public static GeofencingClient getGeofencingClient(Context context) {
        GEOFENCING.context = context.getApplicationContext();
        return GEOFENCING;
    }
}

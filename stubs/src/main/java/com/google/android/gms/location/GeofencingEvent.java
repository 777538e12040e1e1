// Stand-in for com.google.android.gms.location.GeofencingEvent (play-services-location): reads the transition that
// the stand-in GeofencingClient put into the intent it sent; null for an intent that carries none.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) return null;
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            // Fences are looked up by id in the shared client when this runs, so a fence removed
            // between firing and this call is left out; play services carries the fences inside
            // the intent itself.
            GeofencingClient client = LocationServices.getGeofencingClientIfAny();
            for (String id : ids) {
                Geofence g = client.find(id);
                if (g != null) fences.add(g);
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1), fences);
    }

    public boolean hasError() { return errorCode != -1; }
    public int getErrorCode() { return errorCode; }
    public int getGeofenceTransition() { return transition; }
    public List<Geofence> getTriggeringGeofences() { return triggeringGeofences; }
}

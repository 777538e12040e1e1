// Stand-in for com.google.android.gms.location.LocationResult (play-services-location): the fixes of one delivery.
package com.google.android.gms.location;

import android.location.Location;
import java.util.ArrayList;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) { this.locations = locations; }

    public static LocationResult create(List<Location> locations) { return new LocationResult(new ArrayList<>(locations)); }

    public List<Location> getLocations() { return locations; }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() { return locations.isEmpty() ? null : locations.get(locations.size() - 1); }
}

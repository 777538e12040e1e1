// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location). There is no
// fused provider here: the locations come from pushLocation(), called by a test or the host. Each pushed fix becomes
// the last location and is delivered to every registered LocationCallback on its looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Map<LocationCallback, Looper> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile Location lastLocation;

    FusedLocationProviderClient() {}

    public Task<Location> getLastLocation() { return Tasks.forResult(lastLocation); }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        callbacks.put(callback, looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    /** Test/host hook: a new fix from the (absent) fused provider. */
    public void pushLocation(Location location) {
        lastLocation = location;
        Map<LocationCallback, Looper> now;
        synchronized (callbacks) { now = new LinkedHashMap<>(callbacks); }
        for (Map.Entry<LocationCallback, Looper> e : now.entrySet()) {
            LocationResult result = LocationResult.create(Collections.singletonList(new Location(location)));
            new Handler(e.getValue()).post(() -> e.getKey().onLocationResult(result));
        }
    }

    /** Test hook: whether a callback is registered. */
    public boolean isRequesting(LocationCallback callback) { return callbacks.containsKey(callback); }
}

// Stand-in for com.google.android.gms.location.GeofencingClient (play-services-location). There is no geofencing
// service here: it keeps the fences added per PendingIntent, and fireTransition() (a test/host hook) sends the
// PendingIntents whose fences are named, with the extras GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    Context context;
    private final Map<PendingIntent, List<Geofence>> fences = new LinkedHashMap<>();

    GeofencingClient() {}

    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        List<Geofence> list = fences.computeIfAbsent(pendingIntent, k -> new ArrayList<>());
        for (Geofence g : request.getGeofences()) {
            list.removeIf(old -> old.getRequestId().equals(g.getRequestId()));
            list.add(g);
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeGeofences(PendingIntent pendingIntent) {
        fences.remove(pendingIntent);
        return Tasks.forResult(null);
    }

    /** Test hook: every fence now registered. */
    public synchronized List<Geofence> getGeofences() {
        List<Geofence> all = new ArrayList<>();
        for (List<Geofence> l : fences.values()) all.addAll(l);
        return all;
    }

    /** Test/host hook: the device made transition for the registered fences with these ids. */
    public void fireTransition(int transition, String... requestIds) throws PendingIntent.CanceledException {
        Map<PendingIntent, ArrayList<String>> hits = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<PendingIntent, List<Geofence>> e : fences.entrySet()) {
                for (Geofence g : e.getValue()) {
                    for (String id : requestIds) {
                        if (id.equals(g.getRequestId())) hits.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(id);
                    }
                }
            }
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> e : hits.entrySet()) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue());
            e.getKey().send(context, 0, fillIn);
        }
    }

    synchronized Geofence find(String requestId) {
        for (List<Geofence> l : fences.values()) for (Geofence g : l) if (g.getRequestId().equals(requestId)) return g;
        return null;
    }
}

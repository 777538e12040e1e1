// Stand-in for com.google.android.libraries.places.api.Places of the Places SDK for Android, whose search runs on
// Google's servers. Here place search is a small working replacement on this machine: Places holds a local list of
// places (addPlace/clearPlaces, given by a test or the host), and the PlacesClient it creates searches that list.
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Places {
    private static final List<Place> PLACES = new CopyOnWriteArrayList<>();
    private static volatile String apiKey;

    private Places() {}

    public static void initialize(Context context, String apiKey) { Places.apiKey = apiKey; }

    public static boolean isInitialized() { return apiKey != null; }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient(PLACES);
    }

    /** Adds a place to the local list that searches run on. */
    public static void addPlace(Place place) { PLACES.add(place); }

    public static void clearPlaces() { PLACES.clear(); }

    public static List<Place> getPlaces() { return new ArrayList<>(PLACES); }
}

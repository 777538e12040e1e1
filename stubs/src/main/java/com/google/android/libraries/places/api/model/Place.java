// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK): one place of the local list that the
// stand-in PlacesClient searches (id, name, address, position, ISO country code).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final String countryCode;

    public Place(String id, String name, String address, LatLng latLng, String countryCode) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.countryCode = countryCode;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }
    public String getCountryCode() { return countryCode; }
}

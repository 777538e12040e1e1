// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Places SDK). The local search keeps it but
// does not filter by it: its places carry no types.
package com.google.android.libraries.places.api.model;

public enum TypeFilter { ADDRESS, CITIES, ESTABLISHMENT, GEOCODE, REGIONS }

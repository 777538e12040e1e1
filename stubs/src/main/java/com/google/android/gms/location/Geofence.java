// Stand-in for com.google.android.gms.location.Geofence (play-services-location): a circular fence and its Builder.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude, longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    private Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        expirationDuration = b.expirationDuration;
        transitionTypes = b.transitionTypes;
    }

    public String getRequestId() { return requestId; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public long getExpirationDuration() { return expirationDuration; }
    public int getTransitionTypes() { return transitionTypes; }

    public static final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude; this.longitude = longitude; this.radius = radius; return this;
        }
        public Builder setExpirationDuration(long millis) { this.expirationDuration = millis; return this; }
        public Builder setTransitionTypes(int types) { this.transitionTypes = types; return this; }

        /**
         * Only these two checks are made here, and expiration defaults to NEVER_EXPIRE; the
         * play-services build() also throws when no region, no expiration or, with DWELL, no
         * loitering delay was set.
         */
        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            return new Geofence(this);
        }
    }
}

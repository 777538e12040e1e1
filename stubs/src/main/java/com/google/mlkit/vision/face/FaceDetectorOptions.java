// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions (ML Kit): keeps the settings asked for.
package com.google.mlkit.vision.face;

/**
 * Only FaceDetector.getOptions reads these settings; detection ignores them all. Every face still
 * gets a tracking id and smile and eye probabilities, and never any landmarks. ML Kit instead
 * leaves those values null when tracking or classification is off.
 */
public final class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final float minFaceSize;
    private final int contourMode, classificationMode, landmarkMode, performanceMode;
    private final boolean trackingEnabled;

    private FaceDetectorOptions(Builder b) {
        minFaceSize = b.minFaceSize;
        contourMode = b.contourMode;
        classificationMode = b.classificationMode;
        landmarkMode = b.landmarkMode;
        performanceMode = b.performanceMode;
        trackingEnabled = b.trackingEnabled;
    }

    public float getMinFaceSize() { return minFaceSize; }
    public int getContourMode() { return contourMode; }
    public int getClassificationMode() { return classificationMode; }
    public int getLandmarkMode() { return landmarkMode; }
    public int getPerformanceMode() { return performanceMode; }
    public boolean isTrackingEnabled() { return trackingEnabled; }

    public static class Builder {
        private float minFaceSize = 0.1f;
        private int contourMode = CONTOUR_MODE_NONE, classificationMode = CLASSIFICATION_MODE_NONE;
        private int landmarkMode = LANDMARK_MODE_NONE, performanceMode = PERFORMANCE_MODE_FAST;
        private boolean trackingEnabled;

        public Builder setMinFaceSize(float minFaceSize) { this.minFaceSize = minFaceSize; return this; }
        public Builder setContourMode(int mode) { this.contourMode = mode; return this; }
        public Builder setClassificationMode(int mode) { this.classificationMode = mode; return this; }
        public Builder setLandmarkMode(int mode) { this.landmarkMode = mode; return this; }
        public Builder setPerformanceMode(int mode) { this.performanceMode = mode; return this; }
        public Builder enableTracking() { this.trackingEnabled = true; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(this); }
    }
}

// Stand-in for com.google.mlkit.vision.face.Face (ML Kit): one face found, as a detection function builds it.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable record of one face with a public constructor, unlike ML Kit, where only the detector
 * makes faces. getLandmark returns the first landmark of the asked type, or null.
 */
public final class Face {
    private final Rect boundingBox;
    private final Integer trackingId;
    private final float headEulerAngleX, headEulerAngleY, headEulerAngleZ;
    private final Float smilingProbability, leftEyeOpenProbability, rightEyeOpenProbability;
    private final List<FaceLandmark> landmarks;

    public Face(Rect boundingBox, Integer trackingId, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
                Float smilingProbability, Float leftEyeOpenProbability, Float rightEyeOpenProbability, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.trackingId = trackingId;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.landmarks = new ArrayList<>(landmarks);
    }

    public Rect getBoundingBox() { return boundingBox; }
    /** Null when tracking is off. */
    public Integer getTrackingId() { return trackingId; }
    public float getHeadEulerAngleX() { return headEulerAngleX; }
    public float getHeadEulerAngleY() { return headEulerAngleY; }
    public float getHeadEulerAngleZ() { return headEulerAngleZ; }
    /** The probabilities are null when classification is off. */
    public Float getSmilingProbability() { return smilingProbability; }
    public Float getLeftEyeOpenProbability() { return leftEyeOpenProbability; }
    public Float getRightEyeOpenProbability() { return rightEyeOpenProbability; }

    /** The landmark of that type, or null. */
    public FaceLandmark getLandmark(int landmarkType) {
        for (FaceLandmark l : landmarks) if (l.getLandmarkType() == landmarkType) return l;
        return null;
    }
}

// Stand-in for com.google.mlkit.vision.face.FaceDetection (ML Kit face detection), whose model cannot run here.
// The faces a FaceDetector finds are what the function set by setStandInDetector computes from the InputImage
// (e.g. from inputImage.getBitmap()); without one, no face is found.
package com.google.mlkit.vision.face;

import com.google.mlkit.vision.common.InputImage;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class FaceDetection {
    private static volatile Function<InputImage, List<Face>> detector = image -> Collections.emptyList();

    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }

    /** Test/host hook: how faces are found (null: none). */
    public static void setStandInDetector(Function<InputImage, List<Face>> function) {
        detector = function != null ? function : image -> Collections.emptyList();
    }

    static List<Face> detect(InputImage image) { return detector.apply(image); }
}

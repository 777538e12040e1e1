// Stand-in for com.google.mlkit.vision.face.FaceDetector (ML Kit): finds the faces in the picture as FaceDetection.detect
// does (each run of columns that stands out from the top-left pixel's colour is one face); the task fails if that
// throws or the detector is closed.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements java.io.Closeable {
    private final FaceDetectorOptions options;
    private volatile boolean closed;

    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public FaceDetectorOptions getOptions() { return options; }

    public Task<List<Face>> process(InputImage image) {
        if (closed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        try {
            return Tasks.forResult(new ArrayList<>(FaceDetection.detect(image)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() { closed = true; }
}

// Stand-in for com.google.mlkit.vision.face.FaceDetection (ML Kit face detection), whose model cannot run here.
// It finds faces in the InputImage's bitmap itself: the background is the colour of the top-left pixel, and each run of
// columns with pixels that stand out from it is one face, boxed over those columns and the rows where they stand out.
// Faces are tracked by their order from the left, look straight ahead, half smile with open eyes, and have no landmarks.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }

    static List<Face> detect(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] standsOut = new boolean[pixels.length];
        boolean[] occupied = new boolean[width];
        for (int i = 0; i < pixels.length; i++) {
            standsOut[i] = differs(pixels[i], pixels[0]);
            occupied[i % width] |= standsOut[i];
        }
        List<Face> faces = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            if (!occupied[x]) continue;
            int left = x, top = height, bottom = 0;
            while (x < width && occupied[x]) x++;
            for (int y = 0; y < height; y++) {
                for (int column = left; column < x; column++) {
                    if (standsOut[y * width + column]) {
                        top = Math.min(top, y);
                        bottom = y + 1;
                        break;
                    }
                }
            }
            faces.add(new Face(new Rect(left, top, x, bottom), faces.size(), 0f, 0f, 0f, 0.5f, 0.9f, 0.9f, Collections.emptyList()));
        }
        return faces;
    }

    private static boolean differs(int pixel, int background) {
        int distance = 0;
        for (int shift = 0; shift <= 16; shift += 8) distance += Math.abs((pixel >> shift & 0xff) - (background >> shift & 0xff));
        return distance > 60;
    }
}

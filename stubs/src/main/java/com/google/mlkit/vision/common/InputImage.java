// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit), whose detectors run native models that cannot run
// here. Holds the image given (a Bitmap, or NV21 bytes) for the stand-in detectors; getBitmap() gives it as a Bitmap
// either way (NV21 converted to ARGB, not rotated), which the face and barcode stand-ins read.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {
    public static final int IMAGE_FORMAT_BITMAP = -1;
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int width, height, rotationDegrees, format;
    private final byte[] bytes;
    private Bitmap bitmap;

    private InputImage(Bitmap bitmap, byte[] bytes, int width, int height, int rotationDegrees, int format) {
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null, bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, IMAGE_FORMAT_BITMAP);
    }

    public static InputImage fromByteArray(byte[] bytes, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) throw new IllegalArgumentException("Only NV21 is supported here: " + format);
        if (bytes.length < width * height * 3 / 2) throw new IllegalArgumentException("Image data too short for " + width + "x" + height);
        return new InputImage(null, bytes, width, height, rotationDegrees, format);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRotationDegrees() { return rotationDegrees; }
    public int getFormat() { return format; }
    /** The NV21 bytes, or null for a Bitmap image. */
    public byte[] getByteArray() { return bytes; }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            int[] argb = new int[width * height];
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int y = bytes[j * width + i] & 0xff;
                    int uv = width * height + (j >> 1) * width + (i & ~1);
                    int v = (bytes[uv] & 0xff) - 128, u = (bytes[uv + 1] & 0xff) - 128;
                    int r = clamp(y + 1.402 * v), g = clamp(y - 0.344 * u - 0.714 * v), b = clamp(y + 1.772 * u);
                    argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    private static int clamp(double c) { return (int) Math.max(0, Math.min(255, Math.round(c))); }
}

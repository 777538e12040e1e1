// Stand-in for com.google.mlkit.vision.barcode.Barcode (ML Kit): one barcode found, as BarcodeScanner builds it from what ZXing reads.
// Formats are single bits, the same numbers as the app's RFBarcode.Format masks.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

public final class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private final int format;
    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(int format, String rawValue, Rect boundingBox) {
        this.format = format;
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public int getFormat() { return format; }
    /** Null when the content could not be read as text. */
    public String getRawValue() { return rawValue; }
    /** Null when unknown. */
    public Rect getBoundingBox() { return boundingBox; }
}

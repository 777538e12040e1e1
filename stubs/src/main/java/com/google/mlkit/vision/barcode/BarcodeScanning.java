// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit barcode scanning), whose model cannot run here.
// The barcodes a BarcodeScanner finds are what the function set by setStandInDetector computes from the InputImage
// (e.g. from inputImage.getBitmap()), kept when their format is one the scanner was asked for; without one, none.
package com.google.mlkit.vision.barcode;

import com.google.mlkit.vision.common.InputImage;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class BarcodeScanning {
    private static volatile Function<InputImage, List<Barcode>> detector = image -> Collections.emptyList();

    private BarcodeScanning() {}

    public static BarcodeScanner getClient(BarcodeScannerOptions options) { return new BarcodeScanner(options); }

    /** Test/host hook: how barcodes are found (null: none). */
    public static void setStandInDetector(Function<InputImage, List<Barcode>> function) {
        detector = function != null ? function : image -> Collections.emptyList();
    }

    static List<Barcode> detect(InputImage image) { return detector.apply(image); }
}

// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit barcode scanning), whose model cannot run here.
// Its scanners read the barcodes in the picture with ZXing (see BarcodeScanner).
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient(BarcodeScannerOptions options) { return new BarcodeScanner(options); }
}

// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit): runs the function registered with
// BarcodeScanning.setStandInDetector and keeps the barcodes of the asked formats.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner implements java.io.Closeable {
    private final BarcodeScannerOptions options;
    private volatile boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) { this.options = options; }

    public Task<List<Barcode>> process(InputImage image) {
        if (closed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        try {
            List<Barcode> found = new ArrayList<>();
            for (Barcode b : BarcodeScanning.detect(image)) {
                if (options.getBarcodeFormats() == Barcode.FORMAT_ALL_FORMATS || (options.getBarcodeFormats() & b.getFormat()) != 0) found.add(b);
            }
            return Tasks.forResult(found);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() { closed = true; }
}

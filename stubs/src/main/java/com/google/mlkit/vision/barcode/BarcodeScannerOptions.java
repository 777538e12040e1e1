// Stand-in for com.google.mlkit.vision.barcode.BarcodeScannerOptions (ML Kit): the formats to look for (a bit mask).
package com.google.mlkit.vision.barcode;

/**
 * The builder ORs the formats given into one mask; left unset, it stays 0, meaning all formats.
 */
public final class BarcodeScannerOptions {
    private final int barcodeFormats;

    private BarcodeScannerOptions(int barcodeFormats) { this.barcodeFormats = barcodeFormats; }

    public int getBarcodeFormats() { return barcodeFormats; }

    public static class Builder {
        private int formats = Barcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) formats |= f;
            return this;
        }

        public BarcodeScannerOptions build() { return new BarcodeScannerOptions(formats); }
    }
}

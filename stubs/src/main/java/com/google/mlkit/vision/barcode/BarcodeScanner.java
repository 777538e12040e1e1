// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit): reads every barcode of the asked formats in the
// picture with ZXing (its multiple-barcode reader over the multi-format reader, trying harder).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike ML Kit, where BarcodeScanner is an interface, this is a concrete class with a
 * package-private constructor, so it can't be implemented the way the real type can.
 */
public class BarcodeScanner implements java.io.Closeable {
    /** ZXing's formats with the ML Kit format of each. */
    private static final Map<BarcodeFormat, Integer> FORMATS = Map.ofEntries(
            Map.entry(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128), Map.entry(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39),
            Map.entry(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93), Map.entry(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR),
            Map.entry(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX), Map.entry(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13),
            Map.entry(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8), Map.entry(BarcodeFormat.ITF, Barcode.FORMAT_ITF),
            Map.entry(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE), Map.entry(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A),
            Map.entry(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E), Map.entry(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417),
            Map.entry(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC));

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private volatile boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> asked = new ArrayList<>();
        FORMATS.forEach((zxing, format) -> {
            if (options.getBarcodeFormats() == Barcode.FORMAT_ALL_FORMATS || (options.getBarcodeFormats() & format) != 0) asked.add(zxing);
        });
        hints.put(DecodeHintType.POSSIBLE_FORMATS, asked);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<Barcode>> process(InputImage image) {
        if (closed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        try {
            // The image's rotation degrees are ignored, so codes and boxes are read from the
            // bitmap as stored. ML Kit turns the image upright by its rotation before detecting.
            Bitmap bitmap = image.getBitmap();
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Result[] results;
            try {
                results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints);
            } catch (NotFoundException none) {
                results = new Result[0];
            }
            List<Barcode> found = new ArrayList<>();
            for (Result result : results) found.add(new Barcode(FORMATS.get(result.getBarcodeFormat()), result.getText(), box(result.getResultPoints())));
            // The task is already complete when it is returned, because the decoding ran on the
            // calling thread. ML Kit runs detection in the background and completes its task
            // later.
            return Tasks.forResult(found);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The pixels around the result points (a 1-D code's two points on one row give a box one pixel high). */
    private static Rect box(ResultPoint[] points) {
        if (points == null) return null;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) continue;
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        if (left > right) return null;
        return new Rect((int) left, (int) top, (int) right + 1, (int) bottom + 1);
    }

    @Override
    public void close() { closed = true; }
}

/*
 * Checks that BarcodeReader returns only barcodes of the asked format, largest first. The input is
 * a JPEG frame holding two Code 39 tags of different size and one QR code.
 */
package com.lantetix.rf.utils.mlkit.barcode

import android.graphics.Bitmap
import android.graphics.ImageFormat
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code39Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.scanner.ScannerDriver
import com.lantetix.rf.services.ServiceDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarcodeReaderTest {

    @Test
    fun barcodesOfTheAskedFormatAreReadLargestFirst() {
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(ScannerDriver.BACKGROUND) }
        ScannerDriver.draw(picture, Code39Writer().encode("TAG-SMALL", BarcodeFormat.CODE_39, 0, 0, ScannerDriver.QUIET_ZONE), 20, 140, 2, 40)
        ScannerDriver.draw(picture, Code39Writer().encode("TAG-LARGE", BarcodeFormat.CODE_39, 0, 0, ScannerDriver.QUIET_ZONE), 20, 20, 3, 60)
        // The QR code is drawn as well and must not be returned when CODE_39 is asked for.
        ScannerDriver.draw(picture, QRCodeWriter().encode("QR", BarcodeFormat.QR_CODE, 0, 0), 400, 300, 4)
        // The picture is encoded as JPEG to match the ImageFormat.JPEG given to CameraImage.
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val found = ServiceDriver.result(BarcodeReader.get()
            .detect(CameraImage(jpeg, 640, 480, ImageFormat.JPEG, 0, false), RFBarcode.Format.CODE_39, 1))
        // TAG-LARGE, drawn bigger, comes first.
        assertEquals(listOf("TAG-LARGE", "TAG-SMALL"), found.map { it.raw })
        assertEquals(RFBarcode.Format.CODE_39, found.first().format)
    }
}

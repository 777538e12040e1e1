package com.lantetix.rf.utils.mlkit.barcode

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.rf.AppTestRunner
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
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // what the barcode detector finds on the picture
        BarcodeScanning.setStandInDetector {
            listOf(Barcode(Barcode.FORMAT_CODE_39, "TAG-SMALL", Rect(0, 0, 40, 10)),
                Barcode(Barcode.FORMAT_QR_CODE, "QR", Rect(0, 0, 200, 200)),
                Barcode(Barcode.FORMAT_CODE_39, "TAG-LARGE", Rect(0, 0, 160, 40)))
        }
        val found = ServiceDriver.result(BarcodeReader.get()
            .detect(CameraImage(jpeg, 320, 240, ImageFormat.JPEG, 0, false), RFBarcode.Format.CODE_39, 1))
        assertEquals(listOf("TAG-LARGE", "TAG-SMALL"), found.map { it.raw })
        assertEquals(RFBarcode.Format.CODE_39, found.first().format)
    }
}

/*
 * Runs ML Kit barcode scanning on a camera image and emits the barcodes it finds as one list,
 * largest bounding box first. One scanner is cached together with the format it was built for, and
 * it is replaced whenever a different format is requested. detect converts the frame to a
 * bitmap-based InputImage and calls abort on the camera image right after conversion. It then
 * completes the Observable from the scanner's success or failure callback.
 */
package com.lantetix.rf.utils.mlkit.barcode

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.entities.RFBarcode.Format
import com.lantetix.core.utils.area
import com.lantetix.rf.application.RFApplication
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class BarcodeReaderMLKit : BarcodeReader {

    companion object {
        private const val TAG = "BarcodeReaderMLKit"

    }

    private var format: Format? = null
    private var detector: BarcodeScanner? = null

    override fun onDestroy() {
        detector?.close()
    }

    /**
     * The lock covers only the eager getDetector call inside Observable.just, so two threads
     * cannot replace the cached scanner at once. The scan itself runs later on the computation
     * scheduler.
     */
    @Synchronized
    override fun detect(cameraImage: CameraImage,
                        barcodeFormat: Format,
                        quantity: Int): Observable<List<RFBarcode>> {
        return Observable.just(getDetector(barcodeFormat))
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .flatMap { detector ->
                Observable.create<List<RFBarcode>> { emitter ->
                    val image = try {
                        InputImage.fromBitmap(cameraImage.getBitmap(RFApplication.INSTANCE), 0)
                    } catch (e: Throwable) {
                        cameraImage.abort()
                        emitter.onError(e)
                        return@create
                    }
                    cameraImage.abort()
                    // Results are sorted by bounding box area, largest first, and a missing box
                    // counts as 0. For example, areas 100 and 400 are emitted as 400 then 100. A
                    // null raw value becomes an empty string.
                    detector.process(image)
                        .addOnSuccessListener { barcodes ->
                            val list = barcodes
                                .sortedByDescending { it.boundingBox?.area() ?: 0 }
                                .map { RFBarcode(it.format, it.rawValue ?: "", it.boundingBox) }
                            emitter.onNext(list)
                            emitter.onComplete()
                        }
                        .addOnFailureListener {
                            emitter.onError(it)
                        }
                }
            }
    }

    /**
     * A new scanner is built only when the format changes, and the old one is closed first. Two
     * requests for the same format reuse the scanner; a different format rebuilds it.
     */
    private fun getDetector(barcodeFormat: Format): BarcodeScanner {
        if (format == null || format != barcodeFormat) {
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(barcodeFormat.mask)
                .build()
            detector?.close()
            detector = BarcodeScanning.getClient(options)
            format = barcodeFormat
        }

        return detector!!
    }
}

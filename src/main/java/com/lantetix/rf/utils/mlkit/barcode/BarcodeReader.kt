/*
 * Declares the barcode detection contract, which returns its results as an Observable, plus a
 * factory for the ML Kit implementation.
 */
package com.lantetix.rf.utils.mlkit.barcode

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.entities.RFBarcode.Format
import io.reactivex.Observable

/**
 * 识别帧中的条形码/二维码
 */
interface BarcodeReader {

    /**
     * 从抓拍的图片中提取条码
     */
    fun detect(cameraImage: CameraImage,
               barcodeFormat: Format,
               quantity: Int): Observable<List<RFBarcode>>

    fun onDestroy()

    companion object {
        private const val TAG = "BarcodeProvider"

        // Each call creates a new instance, so every caller holds its own scanner.
        fun get(): BarcodeReader {
            return BarcodeReaderMLKit()
        }
    }
}

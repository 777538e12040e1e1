/*
 * Runs barcode detection on camera frames one at a time, aborting frames that arrive while a
 * detection is in flight. Each detection's subscription is tracked in gcDisposable so onDestroy
 * can cancel pending work, and outcomes go to subscribers as tagged pairs.
 */
package com.lantetix.rf.pages.scanner

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.mlkit.barcode.BarcodeReader
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class ScannerInteractor : ScannerContract.Interactor {

    private val gcDisposable by lazy { CompositeDisposable() }

    private val barcodeReader = BarcodeReader.get()
    private val output = PublishSubject.create<Pair<String, Any>>()

    private var format: RFBarcode.Format = RFConstant.APP_CONFIG.transponderFormat
    private var isProcessing = false

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun setBarcodeFormat(format: RFBarcode.Format) {
        this.format = format
        // Clearing the busy flag lets the next frame start a detection with the new format at
        // once.
        isProcessing = false
    }

    /**
     * Synchronized makes the check and set of isProcessing atomic across preview threads.
     */
    @Synchronized
    override fun onPreview(image: CameraImage) {
        if (isProcessing) {
            image.abort()
            return
        }
        isProcessing = true

        // A per-frame container can be removed from gcDisposable when its detection ends, so
        // finished work does not pile up.
        val frameDisposable = CompositeDisposable()
        gcDisposable.add(frameDisposable)
        frameDisposable.add(barcodeReader.detect(image, format, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ result ->
                gcDisposable.delete(frameDisposable)
                isProcessing = false

                // Only the first barcode with a position is emitted; an empty or position-less
                // result reports NOTHING_DETECTED.
                result
                    .firstOrNull { it.position != null }
                    ?.let { output.onNext("BARCODE_RESULT" to it) }
                    ?: output.onNext("NOTHING_DETECTED" to Any())

            }, { ex ->
                gcDisposable.delete(frameDisposable)
                // Only this failed detect is dropped; any other pending detect keeps running.
                isProcessing = false
                RFLog.e(javaClass.simpleName, ex)
                output.onNext("NOTHING_DETECTED" to Any())
            })
        )
    }

    /**
     * hide() stops subscribers from casting back to the subject and pushing values.
     */
    override fun toSubscribe() = output.hide()
}

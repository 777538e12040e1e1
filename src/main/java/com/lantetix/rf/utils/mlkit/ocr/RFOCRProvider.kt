/*
 * Keeps one shared RFOCRProvider that passes lists of recognized text to subscribers through a
 * PublishSubject. Items reach that subject only through the feed observer, whose completion or
 * error clears isProcessing; close() destroys the classifier and drops the instance, so the next
 * get() builds a new one.
 */
package com.lantetix.rf.utils.mlkit.ocr

import com.lantetix.rf.entities.RFOCRText
import com.lantetix.rf.utils.mlkit.MLContract
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class RFOCRProvider: MLContract.Provider {

    companion object {
        private var instance: RFOCRProvider? = null
        @JvmStatic
        private fun create(): RFOCRProvider {
            if (instance == null) {
                instance = RFOCRProvider()
            }
            return instance!!
        }
        @JvmStatic
        fun get():RFOCRProvider {
            return instance ?: create()
        }
        @JvmStatic
        fun close() {
            instance?.onDestroy()
            instance = null
        }
    }

    private var isProcessing = false
    private val ocrClassifier by lazy { RFOCRClassifier() }
    /**
     * A PublishSubject replays nothing, so a subscriber sees only the lists emitted after it
     * subscribes.
     */
    private val output = PublishSubject.create<List<RFOCRText>>()
    private val feedObserver:Observer<List<RFOCRText>> = feedObserver()

    fun onDestroy() {
        ocrClassifier.onDestroy()
    }

    fun toSubscribe():Observable<List<RFOCRText>> {
        // hide() lets callers observe without being able to push items into the subject.
        return output.hide()
    }

    private fun feedObserver() = object : Observer<List<RFOCRText>> {

        private var d:Disposable? = null

        override fun onNext(t: List<RFOCRText>) {
            output.onNext(t)
        }

        override fun onComplete() {
            if (d == null || (d?.isDisposed == false)) {
                d?.dispose()
            }
            isProcessing = false
        }

        override fun onSubscribe(d: Disposable) {
            this.d = d
        }

        // Errors are handled as completion, so output never receives onError and existing
        // subscribers stay attached.
        override fun onError(e: Throwable) {
            onComplete()
        }
    }
}

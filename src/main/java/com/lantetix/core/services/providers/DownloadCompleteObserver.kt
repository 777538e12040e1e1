package com.lantetix.core.services.providers

import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody

/**
 * Writes a response body to outputFile, then emits true and completes the emitter.
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
class DownloadCompleteObserver(private val outputFile: File,
                               private val emitter: ObservableEmitter<Boolean>
):Observer<ResponseBody> {
    private var disposable: Disposable? = null
    /**
     * The emitter is completed in onNext, so here only the subscription is disposed.
     */
    override fun onComplete() {
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(body: ResponseBody) {
        try {
            // Opening the file this way overwrites it rather than appending.
            // The copy runs in 4 KiB chunks until the body is read to its end.
            body.byteStream().use { input ->
                FileOutputStream(outputFile).use { output -> input.copyTo(output, 1024 * 4) }
            }
            emitter.onNext(true)
            emitter.onComplete()
            return
        } catch (e: Throwable) {
            // Any read or write failure is sent to the emitter as an error.
            emitter.onError(e)
        }
    }

    override fun onError(e: Throwable) {
        emitter.onError(e)
    }
}

/*
 * Writes each response body it receives into outputFile, replacing earlier contents, then
 * completes the emitter, or passes a copy or upstream error to it. The emitter is typed for
 * progress pairs, but this observer emits none, only completion. Upstream completion just disposes
 * the kept subscription if it is still active.
 */
package com.lantetix.core.services.providers

import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody

@Suppress("IMPLICIT_CAST_TO_ANY")
class DownloadProcessObserver(private val outputFile: File,
                              private val emitter: ObservableEmitter<Pair<Long, Long>>
):Observer<ResponseBody> {
    private var disposable: Disposable? = null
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
            body.byteStream().use { input ->
                FileOutputStream(outputFile).use { output -> input.copyTo(output, 1024 * 4) }
            }
            emitter.onComplete()
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    override fun onError(e: Throwable) {
        emitter.onError(e)
    }
}

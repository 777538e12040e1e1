package com.lantetix.core.services.providers

import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

/**
 * Works like DownloadCompleteObserver, but its emitter carries progress pairs. On success it only
 * completes, with no value emitted.
 */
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
            val inputStream: InputStream  = body.byteStream()
            inputStream.use {
                // Opening the file this way overwrites it rather than appending.
                val outputStream: OutputStream = FileOutputStream(outputFile)
                outputStream.use {
                    val buff = ByteArray(1024 * 4)
                    while (true) {
                        val read = inputStream.read(buff)
                        if (read == -1) {
                            break
                        }
                        outputStream.write(buff, 0, read)
                    }
                    outputStream.flush()
                    inputStream.close()
                    outputStream.close()
                }
            }
            // Completion is signalled only after the file is flushed and both streams are closed.
            emitter.onComplete()
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    override fun onError(e: Throwable) {
        emitter.onError(e)
    }
}

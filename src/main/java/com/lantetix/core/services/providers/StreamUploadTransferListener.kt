/*
 * Turns TransferUtility callbacks for an InputStream upload into events on one RxJava emitter.
 * Each progress callback becomes an onNext pair, the COMPLETED state completes the stream, and the
 * FAILED state or an error callback ends it with an error.
 */
package com.lantetix.core.services.providers

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import io.reactivex.ObservableEmitter

/**
 * Forwards transfer progress, completion and failure to [emitter].
 */
internal class StreamUploadTransferListener(val emitter: ObservableEmitter<Pair<Long, Long>>) : TransferListener {

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        emitter.onNext(bytesCurrent to bytesTotal)
    }

    override fun onStateChanged(id: Int, state: TransferState?) {
        // A null state is ignored rather than matched.
        if (state == null) return
        when(state) {
            TransferState.COMPLETED -> emitter.onComplete()
            TransferState.FAILED -> if (!emitter.isDisposed) emitter.tryOnError(Throwable())
            else -> Unit
        }
    }

    override fun onError(id: Int, ex: Exception?) {
        if (!emitter.isDisposed)
            // A null exception becomes a Throwable whose message is "id: " plus the transfer id.
            emitter.onError(ex ?: Throwable("id: $id"))
    }

}

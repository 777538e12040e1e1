// Stand-in for the AWS S3 TransferUtility observer: the transfer has already run when it is returned; a listener set on
// it is told IN_PROGRESS, the progress (total of total) and COMPLETED, or the error and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility

class TransferObserver internal constructor(
    val id: Int,
    val bucket: String,
    val key: String,
    val bytesTotal: Long,
    private val error: Exception?
) {
    val state: TransferState get() = if (error == null) TransferState.COMPLETED else TransferState.FAILED

    fun setTransferListener(listener: TransferListener?) {
        if (listener == null) return
        listener.onStateChanged(id, TransferState.IN_PROGRESS)
        if (error == null) {
            listener.onProgressChanged(id, bytesTotal, bytesTotal)
        } else {
            listener.onError(id, error)
        }
        listener.onStateChanged(id, state)
    }
}

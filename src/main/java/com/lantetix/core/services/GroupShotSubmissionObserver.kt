/*
 * Handles the result of a group-shot upload for one trip. A success is only logged. An I/O failure
 * writes the bitmaps as JSON to rf_pendings/<tripId>.imgsub and then enqueues the connection
 * worker. Any other error is only logged. The disposable kept from onSubscribe is disposed when
 * the stream completes.
 */
package com.lantetix.core.services

import android.content.Context
import android.graphics.Bitmap

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GroupShotSubmissionObserver(private val context: Context,
                                  private val tripId: String,
                                  private val imgs: List<Bitmap>
) : Observer<TripHttp.Response.SubmitGroupShot> {

    private var d: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onComplete() {
        if (d?.isDisposed == false) d?.dispose()
    }

    override fun onError(e: Throwable) {
        RFLog.e("RFWorkManager", e)
        // Only I/O failures are written to disk; any other error drops the submission after
        // logging it.
        if (e.isIOException()) {
            val gson = GsonProvider.create()
            // Keep the submission on disk so the connection worker can retry it later
            val fw = context.filesDir.subDir("rf_pendings").subFile("$tripId.imgsub").bufferedWriter()
            fw.use {
                gson.toJson(imgs, fw)
                fw.flush()
            }

            // Enqueued only after the writer has been flushed and closed by use, so the file is
            // complete by then.
            RFWorkerManager.enqueueConnectionWorker(context)
        }
    }

    override fun onNext(t: TripHttp.Response.SubmitGroupShot) {
        RFLog.d(RFWorkerManager::class.java.name, "group shot submitted")
    }
}

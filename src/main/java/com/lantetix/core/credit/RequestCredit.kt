/*
 * Starts a credit request screen and uploads a credit request with its attachments. launch stores
 * a new RequestCredit in RequestCreditActivity's static config before starting that activity, and
 * passes a failure to start to the listener. submit builds a stream of upload progress from
 * AWSProvider, then appends the credit call to RFHttpsProvider so that it runs only after every
 * upload completes. The merged items are handled on the main thread: progress pairs become summed
 * onProcess calls, and the reply message becomes the text for onResult.
 */
package com.lantetix.core.credit

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.services.providers.AWSProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Holds one credit request of the older form (a comment and attachments, no questions), which
 * RequestCreditActivity fills before submit uploads it.
 */
class RequestCredit(
    val uid: String,
    val tripId: String?,
    val attachments: List<Uri>,
    val allowAttachments: Boolean,
    val listener: LanteTixCallback.Result<String>) {

    companion object {
        fun launch(activity: AppCompatActivity,
                   uid: String,
                   tripId: String?,
                   attachments: List<Uri>,
                   allowAttachments: Boolean,
                   listener: LanteTixCallback.Result<String>) {
            // The activity gets its config through this static field, so it is set before start.
            RequestCreditActivity.config = RequestCredit(uid, tripId, attachments, allowAttachments, listener)
            // A start failure goes to the listener, so the caller hears of it instead of a crash.
            try {
                activity.startActivity(Intent(activity.baseContext, RequestCreditActivity::class.java))
            } catch (ex: Throwable) {
                listener.onFailure(ex)
            }
        }
    }

    var comment = ""
    var contactEmail = ""

    /**
     * Uploads the attachments that are non-empty files, reporting the bytes sent over all of them,
     * then sends the request; the result is the message of the reply.
     */
    fun submit(ctx: Context, callback: LanteTixCallback.Process<String>, attachments: List<Uri> = this.attachments) {
        // A Uri with no path becomes File(""), which is not a file and is dropped. Empty files are
        // dropped too, so they never reach the upload.
        val attachedFiles = attachments.map { File(it.path ?: "") }.filter { it.isFile && it.length() > 0 }
        // Each file starts at (0 sent, its length). For files of 100 and 300 bytes the first total
        // is (0, 400). Uris with the same path share one entry.
        val progressMap = HashMap(attachedFiles.associate { it.path to Pair(0L, it.length()) })

        // flatMap runs all uploads at once on io threads and tags each status with its file's
        // path.
        val fileUploadObservable = attachedFiles.toObservable().flatMap { file ->
            AWSProvider.get(ctx).uploadFileObservable(ctx, tripId, file)
                .subscribeOn(Schedulers.io())
                .map { status -> Pair(file.path, status) as Any }
        }
        // concatWith subscribes to this call only after the uploads finish. If any upload fails,
        // the request is not sent and onFailure gets the error.
        val submitObservable = RFHttpsProvider.get().requestCreditCall(
            tripId, uid, comment, false, false, false, false, emptyMap(), null, null
        ).subscribeOn(Schedulers.io())
            .map { response -> response.message as Any }

        // This text is reported if no String item arrives before completion.
        var completeMsg = "Completed"
        fileUploadObservable.concatWith(submitObservable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                when (item) {
                    is String -> completeMsg = item
                    is Pair<*, *> -> {
                        val path = item.first as? String ?: return@subscribe
                        @Suppress("UNCHECKED_CAST")
                        progressMap[path] = item.second as? Pair<Long, Long> ?: return@subscribe
                        // Sums sent and total bytes over all files. With file A at (50, 100) and B
                        // at (300, 300), this gives (350, 400). The map is not empty here because
                        // each Pair comes from an attached file.
                        val progress = progressMap.values.reduce { acc, el -> Pair(acc.first + el.first, acc.second + el.second) }
                        callback.onProcess(progress.first, progress.second)
                    }
                }
            }, { callback.onFailure(it) }, { callback.onResult(completeMsg) })
    }
}

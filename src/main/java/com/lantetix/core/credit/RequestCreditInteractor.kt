/*
 * Stores the request's comment, contact email and attachment URIs, writing comment and email
 * straight into the shared RequestCredit object. It wraps that object's callback-based submit in
 * an RxJava Observable that reports progress and the final result.
 */
package com.lantetix.core.credit

import android.content.Context
import android.net.Uri
import android.util.Patterns
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable

class RequestCreditInteractor(
    private val context: Context,
    private val config : RequestCredit
    ) : RequestCreditContract.Interactor {
    companion object{
        const val TAG = "RequestCreditInteractor"
    }
    /**
     * Created on first access as a copy of config.attachments, so later additions and removals
     * never touch the config's own list, which dropUri relies on.
     */
    private val uploads : ArrayList<Uri> by lazy {
        when{
            config.allowAttachments -> ArrayList(config.attachments)
            else -> ArrayList()
        }
    }

    override fun setComment(comment: String) {
        config.comment = comment
    }

    override fun setEmail(email: String): Boolean {
        return if (Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            config.contactEmail = email
            true
        } else {
            // An invalid address clears any previously accepted one rather than keeping it.
            config.contactEmail = ""
            false
        }
    }

    override fun addUri(uri: Uri) {
        uploads.add(uri)
    }

    override fun dropUri(uri: Uri) {
        // Attachments supplied with the config cannot be removed
        if (config.attachments.contains(uri)) return
        uploads.remove(uri)
    }

    override fun getAttachments(): List<Uri> {
        // Returns the live list, so later addUri and dropUri calls show up in what callers already
        // hold.
        return uploads
    }

    override fun submit(): Observable<Pair<Boolean, String>> {
        return Observable.create { emitter ->
            config.submit(context, object : LanteTixCallback.Process<String>{
                override fun onResult(result: String) {
                    emitter.onNext(true to result)
                    emitter.onComplete()
                }

                override fun onFailure(error: Throwable) {
                    RFLog.e(TAG, error)
                    emitter.onError(error)
                }

                override fun onProcess(process: Long, total: Long) {
                    // Formats progress as a percentage with two decimals, e.g. 512 of 2048 gives
                    // "25.00%".
                    val percent = String.format("%.2f%%", process.toFloat()*100/total.toFloat())
                    emitter.onNext(false to percent)
                }

            }, uploads)
        }
    }
}

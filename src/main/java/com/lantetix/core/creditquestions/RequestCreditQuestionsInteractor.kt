/*
 * Collects the answers of a credit questions request into the shared config object and submits
 * them along with a list of attachment URIs as an RxJava stream. The setters write straight into
 * config, and setEmail stores the address only when it matches the platform email pattern. The
 * attachment list is built on first use, and URIs that came with the config cannot be removed from
 * it.
 */
package com.lantetix.core.creditquestions

import android.content.Context
import android.net.Uri
import android.util.Patterns
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable

/**
 * Interactor for the credit questions request. Holds its business logic and submits the collected answers.
 */
internal class RequestCreditQuestionsInteractor(
    private val context: Context,
    private val config: RequestCreditQuestions
) : RequestCreditQuestionsContract.Interactor {

    /**
     * The list is filled on first access, so it holds the config attachments only when attachments
     * are allowed at that moment; otherwise it starts empty.
     */
    private val uploads: ArrayList<Uri> by lazy {
        if (config.allowAttachments)
            arrayListOf<Uri>().apply { addAll(config.attachments) }
        else
            arrayListOf()
    }

    override fun getAttachments(): List<Uri> = uploads

    override fun setComment(comment: String) {
        config.comment = comment
    }

    override fun setSamePeople(value: Boolean) {
        config.samePeople = value
    }

    override fun setCoveredFaces(value: Boolean) {
        config.coveredFaces = value
    }

    override fun setBackseatPassengers(value: Boolean) {
        config.backseatPassengers = value
    }

    override fun setChildren(value: Boolean) {
        config.children = value
    }

    override fun setFaceCoverOptions(value: Map<String, Boolean>) {
        config.faceCoverOptions = value
    }

    override fun setEmail(email: String): Boolean {
        val isValid: Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        if (!isValid) {
            // An invalid address clears any email stored earlier instead of keeping it.
            config.apply { contactEmail = "" }
        } else {
            config.apply { contactEmail = email }
        }

        return isValid
    }

    override fun addUri(uri: Uri) {
        uploads.add(uri)
    }

    override fun dropUri(uri: Uri) {
        // Attachments supplied with the config cannot be dropped
        if (config.attachments.indexOf(uri) >= 0)
            return

        uploads.remove(uri)
    }

    override fun submit(): Observable<Pair<Boolean, String>> {
        // Nothing is sent until something subscribes, and each subscription calls config.submit
        // again.
        val rxCredit = Observable.create<Pair<Boolean, String>> { emitter ->
            config.submit(context, object : LanteTixCallback.Process<String> {
                override fun onResult(result: String) {
                    emitter.onNext(Pair(true, result))

                    RFLog.d(TAG, "onResult - submit")
                    // This global flag is set only after the result has been emitted.
                    RFConstant.isRequestCreditPageSubmitted = true
                    emitter.onComplete()
                }

                override fun onFailure(error: Throwable) {
                    RFLog.e(TAG, error)
                    emitter.onError(error)
                }

                override fun onProcess(progress: Long, length: Long) {
                    // For example, progress 50 of length 200 gives "25.00%"; the decimal separator
                    // follows the default locale.
                    val percentage = String.format("%.2f%%", progress * 100f / length)
                    emitter.onNext(Pair(false, percentage))
                }
            }, uploads)
        }

        return rxCredit
    }

    companion object {
        const val TAG: String = "RequestCreditQInteractor"
    }
}

/*
 * Holds the answers to a credit-request questionnaire, opens the questions screen, and on submit
 * uploads attachments while sending the answers with device metadata and today's saved log. Each
 * companion launch builds an instance and stores it in RequestCreditQuestionsActivity.config
 * before starting that activity. The answer fields are mutable so they can be set before submit
 * reads them. Submit merges per-file upload progress streams with the answers request into one
 * observer. Progress pairs update a shared map whose totals go to callback.onProcess, the
 * request's message becomes the final result, and any error goes to callback.onFailure.
 */
package com.lantetix.core.creditquestions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.services.providers.AWSProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.math.RoundingMode
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.internal.closeQuietly

/**
 * The constructor values feed submit; reportFrom and contactEmail stay mutable and are empty when
 * the launch without name and email is used.
 */
class RequestCreditQuestions(
    val uid: String,
    var reportFrom: String,
    var contactEmail: String,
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

            val requestCredit = RequestCreditQuestions(uid = uid, reportFrom = "", contactEmail =  "", tripId = tripId, attachments = attachments, allowAttachments = allowAttachments, listener = listener)
            // The instance is handed over through a static field, so it must be set before
            // startActivity for the activity to find it.
            RequestCreditQuestionsActivity.config = requestCredit

            try {
                activity.startActivity(
                    Intent(
                        activity.baseContext,
                        RequestCreditQuestionsActivity::class.java
                    )
                )
            } catch (ex: Throwable) {
                // A failure to start the activity is reported through the listener, and config
                // keeps the new instance.
                listener.onFailure(ex)
            }
        }

       fun launch(activity: AppCompatActivity,
                   uid: String,
                  name: String,
                  email: String,
                   tripId: String?,
                   attachments: List<Uri>,
                   allowAttachments: Boolean,
                   listener: LanteTixCallback.Result<String>) {

            val requestCredit = RequestCreditQuestions(uid = uid, reportFrom = name, contactEmail =  email, tripId = tripId, attachments = attachments, allowAttachments = allowAttachments, listener = listener)
            RequestCreditQuestionsActivity.config = requestCredit

            try {
                activity.startActivity(
                    Intent(
                        activity.baseContext,
                        RequestCreditQuestionsActivity::class.java
                    )
                )
            } catch (ex: Throwable) {
                listener.onFailure(ex)
            }
        }
    }

    var samePeople = false
    var coveredFaces = false
    /**
     * The four face-cover keys all start false, and the map is passed to the request as it stands.
     */
    var faceCoverOptions = mapOf("sunglasses" to false, "glasses" to false,"face_covering_masks" to false, "hats" to false)
    var backseatPassengers = false
    var children = false
    var comment = ""

    /**
     * Submit starts asynchronous work and returns at once; results reach the callback on the main
     * thread.
     */
    @Throws(FileNotFoundException::class)
    fun submit(ctx: Context, callback: LanteTixCallback.Process<String>, attachments: List<Uri> = this.attachments) {

        // import attachments but filter out any with zero length
        val attachedFiles = attachments.map {
            // Each Uri's path becomes a File, and the filter then drops entries that are not
            // regular files or are empty.
            File(it.path)
        }.filter { it.isFile && it.length() > 0 }

        // look for any logs to also attach
        val logs = RFLog.loadSavedLog(ctx).firstOrNull {
            // Only the first saved log whose name contains today's date as yyyy_MM_dd is used;
            // when none matches, logs is null and is sent as such.
            it.name.contains(SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(Date()))
        }?.let {  log ->
            val stream = BufferedInputStream(log.inputStream())
            val bytes = stream.readBytes()
            stream.closeQuietly()
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        // Bytes are divided by 1024^3 to get GB, so 2147483648 bytes gives 2.0.
        val totalSpace = File(ctx.filesDir.absoluteFile.toString()).totalSpace.toDouble() / (1024 * 1024 * 1024)
        val freeSpace =  File(ctx.filesDir.absoluteFile.toString()).freeSpace.toDouble() / (1024 * 1024 * 1024)
        // Rounding is up to three decimals, so 1.2341 is shown as "1.235".
        val storageFormat = DecimalFormat("#.###").apply {
            roundingMode = RoundingMode.CEILING
        }

        val meta = "app_version: ${RFConstant.APP_VERSION_NAME} \n" +
                "app_version_code: ${RFConstant.APP_VERSION_CODE} \n" +
                "region_code: ${RFConstant.REGION}\n" +
                "environment: production\n" +
                "android_sdk: ${Build.VERSION.SDK_INT}\n" +
                "manufacture: ${Build.MANUFACTURER}\n" +
                "brand: ${Build.BRAND}\n" +
                "model: ${Build.MODEL} \n" +
                " Storage (Available/Total): ${storageFormat.format(freeSpace)} GB/ ${storageFormat.format(totalSpace)} GB"

        // convert to base 64 string
        val b64Metadata = Base64.encodeToString(meta.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)

        // Each file path starts at (0 bytes sent, file length), so totals include files that have
        // not reported yet.
        val progressMap: MutableMap<String, Pair<Long, Long>> = mutableMapOf()
        attachedFiles.forEach { file -> progressMap[file.path] = Pair(0L, file.length()) }
        val concurrentProgressMap =  ConcurrentHashMap(progressMap)

        // File upload observer
        val fileUploadObservable = attachedFiles.toObservable().flatMap { file ->
            return@flatMap AWSProvider.get(ctx).uploadFileObservable(ctx, tripId, file)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { status ->
                    Pair(file.path, status) as Any
                }
        }

        Log.d("RCQuestions", "samePeople: $samePeople coveredFaces: $coveredFaces backseat: $backseatPassengers children: $children faceCoverOptions: ${faceCoverOptions.values}")

       // The answers request runs alongside the uploads, not after them, and its message is cast
       // to Any for the merge.
       val submitQuestionsObservable = RFHttpsProvider.get().requestCreditCall(
           tripId = tripId,
           userId = uid,
           comments = comment,
           samePeople = samePeople,
           coveredFaces = coveredFaces,
           backseatPassengers = backseatPassengers,
           children = children,
           faceCoverOptions = faceCoverOptions,
           logBase64 = logs,
           metaBase64 = b64Metadata
       ).subscribeOn(Schedulers.io())
           .observeOn(Schedulers.io())
           .map {
               response -> response.message as Any
       }

        // The merged stream completes only after every upload and the request complete, and the
        // first error from any of them ends it through onError.
        fileUploadObservable.mergeWith(submitQuestionsObservable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Any> {

                private var d: Disposable? = null
                // Holds the request's message for onComplete.
                private lateinit var completeMsg: String

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onNext(item: Any) {
                    when (item) {
                        is String -> completeMsg = item
                        is Pair<*, *> -> {
                            // Items whose parts are not of the expected types are ignored.
                            val path = item.first as? String ?: return
                            val status = item.second as? Pair<Long, Long> ?: return
                            concurrentProgressMap[path] = status
                            // Sums sent and total bytes over all files, so (50, 100) and (0, 200)
                            // give (50, 300).
                            val progress =  concurrentProgressMap.values.reduce { acc, el ->
                                Pair(acc.first + el.first , acc.second + el.second )
                            }
                            callback.onProcess(progress.first,progress.second)
                        }

                    }
                }

                override fun onError(e: Throwable) {
                    callback.onFailure(e)
                }

                override fun onComplete() {
                    callback.onResult(completeMsg ?: "Completed")
                }
            })
    }
}

/*
 * Collects a user's feedback text and attachments and files them as a Zendesk support request,
 * together with device and configuration diagnostics. feedbackItems builds the form rows, and
 * their change callbacks store the description and the attachment list in this object for
 * sendFeedback to read later. sendFeedback turns attachment URIs into upload files through
 * assembleAttachments and toS3UploadFile, then adds GPX files and saved logs. It hands all of
 * these to submitFeedbackZenDesk, which writes two metadata files to the cache directory, uploads
 * every file, deletes the metadata and creates the request. The init block gives Zendesk an
 * identity when none is set, and most steps need the activity to still be reachable.
 */
package com.lantetix.rf.pages.feedback.form

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.media.AudioManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log

import com.google.gson.Gson
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.entities.internal.S3UploadFile
import com.lantetix.rf.entities.internal.SetableItem
import com.lantetix.rf.pages.feedback.FeedbackContract
import com.lantetix.rf.services.holders.RFFileHolder
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.math.RoundingMode
import java.net.SocketTimeoutException
import java.text.DecimalFormat

import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.CustomField
import zendesk.support.Request
import zendesk.support.Support
import zendesk.support.UploadResponse

/**
 * Form interactor for one feedback method; tripId, when present, adds a tag and a custom field to
 * the request and can trigger a credit request.
 */
class FeedbackInteractor(rfActivity: RFActivity, screenshots: List<Uri>, val method: FeedbackMethod, val tripId: String?) : FeedbackContract.Form.Interactor {
    /**
     * Written only by the multi-line input callback in feedbackItems and read when the request
     * body is built; null or blank becomes "No comment from user".
     */
    internal var description: String? = null
    private val screenshots: List<Uri> = screenshots
    private val activityWeak: WeakReference<RFActivity> by lazy {
        WeakReference(
            rfActivity
        )
    }
    /**
     * Returns null once the referenced activity has been collected, and the many activity!! uses
     * below then throw.
     */
    internal val activity: RFActivity?
        get() = activityWeak.get()
    private val resPack: ResPackage
        get() = RFRegionProvider.getResPack(this.activity!!)

    /**
     * True only when the current user has both a non-blank userId and a non-blank name.
     */
    private val hasReportFrom = !RFUserProvider.currentUser().userId.isBlank() && !RFUserProvider.currentUser().name.isNullOrBlank()
    /**
     * For example, name "Rider" and userId "42" give "Rider (42)"; otherwise it is empty.
     */
    private var reportFrom = if (hasReportFrom) "${RFUserProvider.currentUser().name} (${RFUserProvider.currentUser().userId})" else ""
    private var contactEmail: String = RFUserProvider.currentUser().email ?: ""

    /**
     * Rebuilds the rows on each call: a header with the method's icon and description, the text
     * input, and the attachment picker only when the method allows attachments.
     */
    override fun feedbackItems(): List<SetableItem<*>> {
        val list = ArrayList<SetableItem<*>>()
        list.add(SetableItem("", SetableItem.Type.ICON_TOP_DESC_BOTTOM, method.icon, method.desc, { false }))
        list.add(
            SetableItem<String?>(
                method.inputLabel, SetableItem.Type.MULTI_LINE_INPUT, null, method.inputHint,
                onContentChange = {
                    description = it?.replace("\"", "", true)?.replace("\\", "", true)
                    true
                })
        )
        // The picker starts from a copy of the current attachments, which are initially the
        // screenshots passed to the constructor.
        if (method.allowAttachment)
            list.add(
                SetableItem(
                    label = com.lantetix.rf.utils.RFConstant.LANG.getText("frag_feedback_form_item_attachment_label"),
                    type = SetableItem.Type.ATTACHMENTS,
                    defaultValue = attachments.toList(),
                    description = com.lantetix.rf.utils.RFConstant.LANG.getText("frag_feedback_form_item_attachment_desc"),
                    onContentChange = {
                        attachments.clear()
                        attachments.addAll(it)
                        true
                    })
            )
        return list
    }

    /**
     * Read once at construction, but the length check on each file happens later in sendFeedback.
     */
    private val gpxFiles: List<File> = RFFileHolder(rfActivity).GPXFiles
    /**
     * Mutable copy, so later edits from the picker never touch the caller's screenshot list.
     */
    private var attachments: MutableList<Uri> = ArrayList(screenshots)

    init {
        // An existing identity is kept; otherwise the user id is used, then RFConstant.userId,
        // then "Anonymous", each tried only if the one before it is blank.
        if (Zendesk.INSTANCE.identity == null) {
            Zendesk.INSTANCE.setIdentity(JwtIdentity(RFUserProvider.currentUser().userId.ifBlank { RFConstant.userId.ifBlank { "Anonymous" } }))
        }
        // Asks the current trip, when one exists, to write its GPX file so it can be picked up as
        // an attachment.
        RFTripProvider.currentTrip()?.saveGPXFile()
    }

    /**
     * Emits a single string, which is the concatenation of what the Zendesk submission and the
     * optional credit call emit.
     */
    override fun sendFeedback(context: Context): Observable<String> {
        // The == true comparison treats a null connection state as offline, and that case goes
        // straight to the network error.
        return if (RFNetworkHolder(activity!!.applicationContext).isConnected == true)
            assembleAttachments(activity!!, attachments)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { list ->
                    val images = list.filter { it.uploadType?.contains("image") == true }
                    val videos = list.filter { it.uploadType?.contains("video") == true }
                    // Empty GPX files are skipped, and the rest are sent as plain text with no
                    // upload name.
                    val gpxs = gpxFiles.filter { it.length()>0 }.map { S3UploadFile(it, null, "text/plain") }
                    val logs = RFLog.loadSavedLog(activity!!).map { S3UploadFile(it, null, "text/plain") }
                    // submitFeedbackZenDesk emits one empty string per created request, so the
                    // Zendesk branch adds nothing to the reduced text.
                    submitFeedbackZenDesk(logs, images, videos, gpxs, context)
                }
                .mergeWith(
                    if (this.method.function == "REQUEST_CREDIT" && tripId?.isNotBlank() == true)
                        RFHttpsProvider.get().requestCreditCall(tripId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .map { it.message }
                    else
                        Observable.just("")
                )
                .reduce { t1, t2 -> "$t1$t2" }
                .toObservable()
        else
            Observable.error(DataDoNotExistException(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_network_desc")))
    }

    private var TAG = "FeedbackInteractor"
    /**
     * Returns the previous contents of region_config.metadata, or an empty string when the
     * activity is null, the file is missing or reading throws.
     */
    private fun readRegionConfigMetadata(activity: Activity?):String{
        try {
            if(activity != null){
                val file = File(activity.cacheDir, "region_config.metadata")
                 return if(file.exists()){
                     file.readText()
                }else{
                    Log.d(TAG,"File does not exist.")
                     ""
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.printStackTrace().toString())
        }
        return ""
    }

    /**
     * Builds the diagnostics, uploads every file and creates the request, and completes after the
     * request callback has finished.
     */
    private fun submitFeedbackZenDesk(logs: List<S3UploadFile>,images: List<S3UploadFile>,videos: List<S3UploadFile>,gpxs: List<S3UploadFile>,context: Context): Observable<String>{
        // The submit label lets the null checks below leave the create block after signalling an
        // error.
        return Observable.create<String> submit@ { emitter ->
            val requestProvider = Support.INSTANCE.provider()?.requestProvider()
            // Both providers come from Support.INSTANCE; a null provider ends the stream with an
            // error before any file is written.
            if(requestProvider==null){
                emitter.onError(Throwable("Zendesk not initialized"))
                return@submit
            }
            val uploadProvider = Support.INSTANCE.provider()?.uploadProvider()
            if(uploadProvider==null){
                emitter.onError(Throwable("Zendesk not initialized"))
                return@submit
            }
            val activity = activity
            val gson =  Gson()
            // totalSpace is in bytes, so dividing by 1024³ gives GiB; for example 64,424,509,440
            // bytes gives 60.0.
            val dirSize = File(activity!!.filesDir.absoluteFile.toString()).totalSpace.toDouble()
            val totalspace = dirSize / (1024 * 1024 * 1024)

            val dirFreeSize = File(activity!!.filesDir.absoluteFile.toString()).freeSpace
            val free_space = dirFreeSize / (1024.0 * 1024 * 1024)

            // CEILING with up to three decimals turns 12.34512 into "12.346", and trailing zeros
            // are omitted.
            val df = DecimalFormat("#.###")
            df.roundingMode = RoundingMode.CEILING




            // Only the notification stream's current volume index is reported.
            val audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val streamType = AudioManager.STREAM_NOTIFICATION
            val volume = audioManager.getStreamVolume(streamType)

            val batteryCharge = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // Reports the battery charge as a percentage, written into the report as "<level>%".
            val batteryLevel = batteryCharge.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

            val powerManager   = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isIgnoringBatteryOptimizations =   if (!powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                powerManager.isIgnoringBatteryOptimizations(context.packageName)
            } else {
                powerManager.isIgnoringBatteryOptimizations(context.packageName)
            }
            // background restricted can be true only on Android P or later with an available
            // ActivityManager.
            val activityManager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val isBackgroundRestricted = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    && (activityManager != null) && activityManager.isBackgroundRestricted)


            // Registering a null receiver returns the last sticky battery broadcast; the !! here
            // throws if none is available.
            val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
            val temperature = (batteryStatus!!.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)).toFloat() / 10


            val batteryIntent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // A missing intent or extra gives -1, which counts as not charging.
            val status: Int = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // Charging counts as true for both the charging and the full status.
            val isCharging :Boolean = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL)

            val chargePlug: Int = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1


            // The report writes the raw plug code beside this label, so a USB plug (code 2)
            // appears as "(2) USB".
            val plugged: String = when (chargePlug) {
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                BatteryManager.BATTERY_PLUGGED_AC -> ""
                else -> ""
            }

            // The file is deleted and recreated, so each send writes a fresh phone_info.metadata.
            val file = File(activity?.cacheDir,"phone_info.metadata")
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            val fileOutputStream = FileOutputStream(file)
            val outputStreamWriter = OutputStreamWriter(fileOutputStream)
            // Gson serializes the map as a single JSON object, with the storage figures as the
            // formatted strings from df.
            outputStreamWriter.append(gson.toJson(
                mapOf("app_version" to "",
                    "app_version_code" to 112,
                    "region_code" to com.lantetix.rf.utils.RFConstant.REGION,
                    "environment" to "production",
                    "android_sdk" to Build.VERSION.SDK_INT,
                    "manufacture" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "battery capacity" to "${batteryLevel}%",
                    "volume" to volume,
                    "power saver mode" to powerManager.isPowerSaveMode,
                    "isIgnoringBatteryOptimizations" to isIgnoringBatteryOptimizations,
                    "background restricted" to isBackgroundRestricted,
                    "device temperature" to "$temperature",
                    "charging" to isCharging.toString(),
                    "charge plug" to "($chargePlug) $plugged",
                    "available storage" to df.format(free_space),
                    "total storage" to df.format(totalspace),
                )

            ))
            outputStreamWriter.close()

//Save Region Configuration
            val configs = readRegionConfigMetadata(activity) + " \n\n Profile Config \n"+ Gson().toJson(com.lantetix.rf.utils.RFConstant.PROFILE_CONFIG).toString() + " "

            val regionFile = File(activity?.cacheDir,"region_config.metadata")
            if (regionFile.exists()) {
                regionFile.delete()
            }
            regionFile.createNewFile()
            val fileOutputStream1 = FileOutputStream(regionFile)
            val outputStreamWriter1 = OutputStreamWriter(fileOutputStream1)
            outputStreamWriter1.append(configs)
            outputStreamWriter1.close()

                // Order is logs, images, videos, GPX files, then the two metadata files; only the
                // metadata files are named after their own file names.
                val file_list = ArrayList<S3UploadFile>()
                file_list.addAll(logs)
                file_list.addAll(images)
                file_list.addAll(videos)
                file_list.addAll(gpxs)
                file_list.add(S3UploadFile(file, file.name, "text/plain"))
                file_list.add(S3UploadFile(regionFile, regionFile.name, "text/plain"))

            // flatMap uploads files concurrently, so the collected tokens follow completion order
            // rather than list order.
            file_list.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { file ->
                    Observable.create<String> { emitter ->
                        uploadProvider.uploadAttachment(file.uploadName, file.file, file.uploadType ?: "text/plain", object : ZendeskCallback<UploadResponse?>(){
                            override fun onSuccess(p0: UploadResponse?) {
                                // A success without a token emits "", which the filter below
                                // removes.
                                emitter.onNext(p0?.token ?: "")
                                emitter.onComplete()
                            }

                            // A failed upload still emits "" and completes, so that file is left
                            // out and the request is still created with the remaining tokens.
                            override fun onError(p0: ErrorResponse?) {
                                emitter.onNext("")
                                emitter.onComplete()
                            }
                        })
                    }
                }
                .filter { !it.isNullOrBlank() }
                .toList()
                .toObservable()
                .observeOn(Schedulers.io())
                .flatMap {
                    // Runs after every upload has finished, so both metadata files are removed
                    // before the request is created; a failure here is only logged.
                    try{
                                        file.delete()
                                        regionFile.delete()
                                    } catch (throwable: Throwable) {
                                        RFLog.d(this@FeedbackInteractor.javaClass.simpleName,"error on meta data removing")
                                    }

                    Observable.create<String> ack@{ emitter->
                            CreateRequest().apply {
                                subject = String.format("", "SRTA log: ",reportFrom, RFUserProvider.currentUser().userId.ifBlank { RFConstant.userId.ifBlank { "Anonymous" } })
                                // Reads the interactor's stored description, qualified because
                                // CreateRequest has its own description property in this apply
                                // block.
                                description = if(this@FeedbackInteractor.description.isNullOrBlank()) "No comment from user" else this@FeedbackInteractor.description
                                val tags = arrayListOf("Android", "srtalog")
                                // A non-null tripId, even a blank one, adds the server_decided tag
                                // and the trip custom field below.
                                if (tripId != null){
                                    tags.add("server_decided")
                                }
                                this.tags = tags
                                // it is the list of upload tokens collected above; it can be empty
                                // when no upload returned a token.
                                attachments = it
                                customFields = arrayListOf(
                                    CustomField(360044125432L, RFUserProvider.currentUser().userId.ifBlank { RFConstant.userId.ifBlank { "Anonymous" } }),
                                    CustomField(360044731911L,RFUserProvider.currentUser().name),
                                    CustomField(360045299192L, method.type),
                                    CustomField(360044203151L, RFUserProvider.currentUser().email)
                                ).run {
                                    // run appends to the mutable list before toList copies it into
                                    // the request's field list.
                                    if (tripId != null){
                                        add(CustomField(1900001887847L, tripId))
                                    }

                                    toList()
                                }

                            }.also { r ->
                                Observable.create<String> { e->
                                    requestProvider.createRequest(r, object : ZendeskCallback<Request>(){
                                        override fun onError(p0: ErrorResponse) {
                                            RFLog.e(this@FeedbackInteractor.javaClass.simpleName,"::ZendeskCallback", Error(p0.reason))
                                            val hasConnected = this@FeedbackInteractor.activity?.run { RFNetworkHolder(this).isWifiConnected } ?: false
                                            // A non-HTTP error passes its reason on unchanged; an
                                            // HTTP error becomes a timeout whose message depends
                                            // on whether Wi-Fi is connected. tryOnError does not
                                            // raise the error if the stream is already disposed.
                                            e.tryOnError(if(!p0.isHTTPError) Error(p0.reason) else if(hasConnected) SocketTimeoutException(com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_desc")) else SocketTimeoutException(com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_desc")));
                                        }

                                        override fun onSuccess(p0: Request) {
                                            // Throws if Zendesk returns a request without an id.
                                            e.onNext(p0.id!!)
                                            e.onComplete()
                                        }
                                    })
                                }.subscribe(object : Observer<String>{
                                    override fun onComplete() {
                                        emitter.onComplete()
                                    }

                                    override fun onSubscribe(d: Disposable) {

                                    }

                                    override fun onNext(t: String) {
                                        // Forwards an empty string instead of the request id, so
                                        // the caller's result text comes only from the credit
                                        // branch.
                                        emitter.onNext("")
                                    }

                                    override fun onError(e: Throwable) {
                                        emitter.onError(e)
                                    }


                                })
                            }
                        }
                }.subscribe(object : Observer<String>{
                    override fun onComplete() {
                        emitter.onComplete()
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {
                        emitter.onNext(t)
                    }

                    override fun onError(e: Throwable) {
                        emitter.onError(e)
                    }


                })
        }
    }

    /**
     * Converts the picked URIs on subscription and emits one list, then completes, without
     * splitting out unconvertible entries as errors.
     */
    private fun assembleAttachments(context: Context, list: List<Uri>): Observable<List<S3UploadFile>> {
      return  Observable.create<List<S3UploadFile>> { emitter ->
          // images and videos are numbered separately
          var imageCount = 0
          // Any type without "image" is named as a video; for the types image, video, image this
          // gives image_0.jpg, video_0.mp4 and image_1.png, keeping each file's extension.
          var videoCount = 0
          emitter.onNext(
              list
                  .map { toS3UploadFile(it, context) }
                  .filterNotNull()
                  .filter { it.uploadType != null }
                  .map { s3UploadFile ->
                      s3UploadFile.setUploadName(
                          if (s3UploadFile.uploadType!!.contains("image")){
                              "image_${imageCount++}.${s3UploadFile.file.name.substringAfterLast('.')}"
                          }else{
                              "video_${videoCount++}.${s3UploadFile.file.name.substringAfterLast('.')}"
                          }
                      )
                  }
          )

          emitter.onComplete()
      }

    }

    /**
     * Returns null for schemes other than content and file, and whenever no file path can be
     * resolved; the file is uploaded from that path.
     */
    private fun toS3UploadFile(uri: Uri, context: Context): S3UploadFile? {
        var displayName: String? = null
        var uploadType: String? = null
        var path: String? = null
        when(uri.scheme){
            "content" -> {
                // Only document URIs from these three providers get a path; any other content URI
                // ends with a null path.
                val isExternalStorageDoc = uri.authority == "com.android.externalstorage.documents"
                val isDownloadsDoc = uri.authority == "com.android.providers.downloads.documents"
                val isMediaDoc = uri.authority == "com.android.providers.media.documents"
                val c: Cursor? = context.contentResolver.query(uri, null, null, null, null)
                // moving the cursor to 0 position
                if (c != null && c.moveToFirst()) {
                    displayName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    // Getting the contentSize of the file
                    c.getLong(c.getColumnIndex(OpenableColumns.SIZE))
                    c.close()
                }
                else{
                    c?.close()
                }
                // The MIME type comes from the resolver, and the media lookup below uses it to
                // pick the collection.
                uploadType = context.contentResolver.getType(uri)
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    path = if(isMediaDoc){
                        // A media document id such as "image:42" yields the row id "42", passed as
                        // the selection argument.
                        val id = arrayOf(docId.split(':')[1])
                        val contentUri = if(uploadType?.contains("image", true) == true){
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if(uploadType?.contains("video", true) == true){
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if(uploadType?.contains("audio", true) == true){
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        } else null
                        // Types other than image, video or audio leave contentUri null and
                        // therefore give no path.
                        contentUri?.run { getFilePath(this, "",id) }
                    }
                    else if(isDownloadsDoc){
                       // Only a numeric id names a public_downloads row; another (such as "msf:12") gives no path.
                       val contentUri = docId.toLongOrNull()?.let {
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it) }
                        contentUri?.run { getFilePath(this, null, null) }
                    }
                    else if(isExternalStorageDoc){
                        // "primary:DCIM/a.jpg" resolves to the external storage root plus
                        // "/DCIM/a.jpg"; other volumes give null.
                        val split = docId.split(':')
                        val type = split[0]
                        if (type.equals("primary", ignoreCase = true)) {
                            Environment.getExternalStorageDirectory().path + "/" + split[1]
                        } else null
                    }
                    else null

                }
            }
            "file" -> {
                displayName = uri.path?.substringAfterLast('/')
                uri.path?.let { File(it).length() }
                path = uri.path
                // The type is guessed from the extension, matched case-sensitively: "jpg" becomes
                // image/jpeg, "png" image/png and "mp4" video/mp4, while "JPG" or an unknown
                // extension gives null and is later filtered out.
                uploadType = when(uri.path?.substringAfterLast('.')){
                    "jpg" -> "image/jpeg"
                    "png", "jpeg", "webp", "bmp" -> "image/${uri.path?.substringAfterLast('.')}"
                    "3gp", "mp4", "webm" -> "video/${uri.path?.substringAfterLast('.')}"
                    else -> null
                }
            }
            else -> {
                return null
            }
        }
        return if (path == null) null else S3UploadFile(File(path), displayName, uploadType)
    }

    /**
     * Reads the DATA column of the first matching row and closes the cursor; it returns null when
     * the activity is gone, the query fails or no row matches.
     */
    private fun getFilePath(contentUri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        activity?.contentResolver?.query(
            contentUri,
            arrayOf(MediaStore.Images.ImageColumns.DATA),
            selection,
            selectionArgs,
            null
        )?.run {
            val path = if (this.moveToFirst()) this.getString(this.getColumnIndex(MediaStore.Images.ImageColumns.DATA)) else null
            this.close()
            return path
        }
        return null
    }

    override fun onDestroy() {

    }
}

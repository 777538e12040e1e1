/*
 * Persists and replays trip work that could not reach the server. appendTripClosing builds a
 * closing body from a trip's rider and audit data and hands it off to be saved, while
 * appendGroupShotSubmission sends group photos at once. Trip files are keyed by trip id:
 * rf_offline holds .created files, rf_pendings holds .closingtrip and .imgsub files, rf_trips
 * holds caches and tracks, and offline_trips.json lists closed trips with their close times.
 * pendingCreatingTrip sends trips stored under a temporary id and rewrites trip_id in every
 * sibling file to the server's id, and pendingClosingTrip purges expired files and then sends each
 * closing body. RFConnectionOneTimeWorker is scheduled by enqueueConnectionWorker with a network
 * constraint; it runs any temporary-id creations before closings and re-enqueues itself with the
 * long delay whenever a step reports false.
 */
package com.lantetix.core.services

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.gson.Gson
import com.lantetix.core.LanteTix
import com.lantetix.core.R
import com.lantetix.core.congrats.CongratsActivity
import com.lantetix.core.entities.RFTripCount
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every entry point sits in the companion object and is called on the class itself; the private
 * classes in the companion are the per-file steps those entry points chain together.
 */
class RFWorkerManager {

    companion object {
        private const val TAG = "RFWorkManager"

        /**
         * Default delay for enqueueConnectionWorker when callers queue a fresh run;
         * setInitialDelay reads it as milliseconds.
         */
        private const val CONNECTION_CHANGE_DELAY_SHORT: Long =
            5000 // 5 seconds

        /**
         * Delay the worker passes when it re-enqueues itself after a false result, so a failed run
         * waits this long instead of the short delay before trying again.
         */
        private const val CONNECTION_CHANGE_DELAY_LONG: Long =
            300000 // 5 mins


        var tripsCompleted: Boolean = false


        /**
         * Sends the photos straight away instead of through the files the worker reads. The
         * subscription is not kept, so the caller gets no result and cannot cancel it, and success
         * only writes a log line.
         */
        fun appendGroupShotSubmission(
            context: Context,
            tripId: String,
            imgs: List<Bitmap>
        ) {

            val createObserver = object : Observer<TripHttp.Response.SubmitGroupShot> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(result: TripHttp.Response.SubmitGroupShot) {
                    RFLog.d(TAG, "appendGroupShotSubmission - $tripId: ${imgs.size} images submitted")
                }

                override fun onError(e: Throwable) {
                    // Saved for the worker, which retries once the device is back online
                    GroupShotSubmissionObserver(context, tripId, imgs).onError(e)
                }

                override fun onComplete() {
                }
            }

            RFHttpsProvider
                .get()
                .submitGroupShot(tripId, imgs)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createObserver)
        }

        /**
         * Builds the closing record in two stages. The per-rider map is computed at once on the
         * calling thread, and the body, which also reads the RFConstant trip settings, is built
         * later on an io thread. Only a finished body is handed on to be saved.
         */
        fun appendTripClosing(
            context: Context,
            tripId: String,

            closeLocation: Location,
            closeAddress: String,

            route: List<RoutePoint>,
            occupancy: Int,

            riders: Iterable<RFUser>,

            entryRecords: Map<String, AuditRecord>,
            exitRecord: Map<String, AuditRecord>,
            auditRequired: Map<String, Int>,
            auditScores: Map<String, Float>,

            bounds: List<Set<String>>,
            distances: Map<String, Float>,

            unknownRiders: Iterable<AuditRecord>,
            pendingIncentives: Iterable<RFIncentive.ClaimResult>,

            signatureIncluded: Boolean
        ) {

            RFLog.d(TAG, "appendTripClosing..")
            // Each rider maps userId to a RiderStatus. A null name becomes "Rider " plus the
            // rider's position. The group value is the index of the first bounds set holding the
            // rider plus one, so 0 means no set. The next value is 0 when cancelTripOnDialog is
            // set, otherwise 1, or 3 for a real exit. The audit mask adds 1 for a real entry and 2
            // for a real exit. Example: a rider in bounds[1] with only a real entry and no cancel
            // gives 2, 1 and 1. Missing records give empty arrays, false or 0, and toMap keeps the
            // last of duplicate ids.
            val riderRecord: Map<String, TripHttp.RiderStatus> = riders
                .mapIndexed { i, rider ->
                    rider.userId to TripHttp.RiderStatus(

                        rider.userId,
                        rider.name ?: "Rider ${i}",

                        bounds.indexOfFirst { rider.userId in it } + 1,

                        if (RFConstant.cancelTripOnDialog) 0
                        else (if (exitRecord[rider.userId]?.isReal ?: false) 2 else 0) + 1,

                        (if (entryRecords[rider.userId]?.isReal ?: false) 1 else 0) +
                                (if (exitRecord[rider.userId]?.isReal ?: false) 2 else 0),

                        auditRequired[rider.userId] ?: 0,

                        distances[rider.userId] ?: 0f,

                        entryRecords[rider.userId]?.realness ?: floatArrayOf(),
                        entryRecords[rider.userId]?.laplacian ?: intArrayOf(),
                        entryRecords[rider.userId]?.luminosity ?: floatArrayOf(),
                        entryRecords[rider.userId]?.facePercentage ?: floatArrayOf(),
                        entryRecords[rider.userId]?.hasMask ?: false,
                        exitRecord[rider.userId]?.realness ?: floatArrayOf(),
                        exitRecord[rider.userId]?.laplacian ?: intArrayOf(),
                        exitRecord[rider.userId]?.luminosity ?: floatArrayOf(),
                        exitRecord[rider.userId]?.facePercentage ?: floatArrayOf(),
                        exitRecord[rider.userId]?.hasMask ?: false,

                        auditScores[rider.userId] ?: 0f,
                        if (signatureIncluded) rider.signature ?: floatArrayOf() else floatArrayOf(),
                        false,
                    )
                }
                .toMap()

            // The RFConstant values below are read when this runs on the io thread, not when
            // appendTripClosing is called, so a change made in between ends up in the body;
            // endTimeEpoch is also stamped at that moment.
            Single
                .create<TripHttp.Body.CloseOfflineTrip> { emitter ->

                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", RFConstant.LOCALE)
                    // The pattern writes a literal Z, so the formatter's zone must be UTC for that
                    // suffix to match the clock time it prints.
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // A claim whose offer is null throws on the !!, and Single.create passes the
                    // exception to onError. The whole closing body is then dropped and only
                    // logged, not just that one incentive.
                    val incList: List<TripHttp.IncentiveRecord> = pendingIncentives.map { inc ->
                        TripHttp.IncentiveRecord(
                            inc.incentiveId, inc.incentiveName, inc.offer!!.id,
                            dateFormat.format(inc.time), inc.serverMsg
                        )
                    }

                    // Unknown riders have no user id, so each gets a fresh random UUID key. The
                    // keys never collide within one call, but they differ on every call for the
                    // same records.
                    val unknownRiderRecord: Map<String, TripHttp.UnknwonRiderStatus> = unknownRiders
                        .map { record ->
                            UUID.randomUUID()
                                .toString() to TripHttp.UnknwonRiderStatus(
                                realness = record.realness,
                                laplacian = record.laplacian,
                                luminosity = record.luminosity,
                                facePercentage = record.facePercentage,
                                hasMask = record.hasMask,
                                isReal = record.isReal
                            )
                        }
                        .toMap()

                    RFLog.d(
                        TAG, "close_offline_trip - preferredVehicleId: ${RFConstant.preferredVehicleId}"
                    )
                    // The dwell times follow exitAuditRetryCount. With 1, the first is
                    // cameraOpenTime and the second is null. With 2 or more, the first is 20 and
                    // the second is cameraOpenTime. With 0, the first is 20 and the second is
                    // null.
                    emitter.onSuccess(
                        TripHttp.Body.CloseOfflineTrip(
                            tripId = tripId,
                            autoClose = RFConstant.autoCloseTrip,
                            closeLocation = doubleArrayOf(
                                closeLocation.latitude,
                                closeLocation.longitude
                            ),
                            endAddress = closeAddress,

                            route = route,

                            occupancy = occupancy,
                            riders = riderRecord,

                            unknowns = unknownRiderRecord,

                            pendingRewards = incList,

                            submitGroupShot = RFConstant.photoCount,

                            logFile = null,
                            attempts_reverify = RFConstant.exitAuditRetryCount,
                            xfactor = RFConstant.offerOccupancy,

                            reVerifyCameraDwellTime1 = if (RFConstant.exitAuditRetryCount == 1) RFConstant.cameraOpenTime else 20f,
                            reVerifyCameraDwellTime2 = if (RFConstant.exitAuditRetryCount > 1) RFConstant.cameraOpenTime else null,
                            ambientLightReVerify = RFConstant.ambientLight,
                            distance = RFConstant.tripDistance,

                            vehicleId = RFConstant.preferredVehicleId,
                            endTimeEpoch = System.currentTimeMillis(),

                            tvlStatus = RFConstant.tvlStatus,
                            tvlAsOfFile = RFConstant.tvlAsOfFile,
                            startedOffline = RFConstant.tripStartedOffline,
                            endedOffline = RFConstant.tripEndedOffline,
                        )
                    )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : SingleObserver<TripHttp.Body.CloseOfflineTrip> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    // Saved as rf_pendings/<tripId>.closingtrip; the worker is enqueued with the short delay.
                    override fun onSuccess(body: TripHttp.Body.CloseOfflineTrip) {
                        TripClosingObserver(context, tripId).onSuccess(body)
                    }

                    // Reached only when building the body fails; nothing is handed on for saving,
                    // so this trip gets no closing record from this call.
                    override fun onError(e: Throwable) {
                        RFLog.d(TAG, "appendTripClosing - $tripId: ${e.message}")
                    }
                })
        }

        /**
         * Builds and shows two things at once: a long toast inflated from custom_toast and a timed
         * dialog built in code. It creates views, a Toast and a dialog, so it needs a thread with
         * a Looper; ClosingTripFileCleaner posts it through ThreadUtils.runOnUiThread.
         */
        private fun endTripPopup(message: String, showTripCount: Boolean, pair: Pair<Int, Int>, context: Context) {
            RFLog.d(TAG, "show endTripPopup..")

            RFLog.d(TAG, "message : " + message)
            RFLog.d(TAG, "pair.first : " + pair.first)
            RFLog.d(TAG, "pair.second : " + pair.second)

            val layout = LinearLayoutCompat(context)
            RFLog.d(TAG, "view start..")

            layout.orientation = LinearLayoutCompat.VERTICAL
            val imgIcon = ImageView(context)

            val txtMessage2 = TextView(context)
            val txtDash = TextView(context)
            val txtMessage3 = TextView(context)

            // Padding, margins and text sizes in this layout are raw pixels (setPadding and
            // COMPLEX_UNIT_PX), so they do not scale with screen density.
            layout.setPadding(4, 4, 4, 4)

            val llpIcon2 = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )

            llpIcon2.gravity = Gravity.CENTER_HORIZONTAL
            llpIcon2.topMargin = 4
            llpIcon2.bottomMargin = 4
            val llp2 = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            llp2.gravity = Gravity.CENTER_HORIZONTAL
            llp2.topMargin = 4
            llp2.bottomMargin = 4

            imgIcon.visibility = View.VISIBLE
            imgIcon.setImageResource(R.drawable.ic_checkmark_in_circle)
            imgIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imgIcon.adjustViewBounds = true

            txtMessage2.text = message
            txtMessage2.textAlignment = View.TEXT_ALIGNMENT_CENTER
            txtMessage2.setTypeface(txtMessage2.typeface, Typeface.BOLD)
            txtMessage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f);
            txtMessage2.setTextColor(Color.parseColor("#008A10"))

            // Shows pair.first before pair.second, so Pair(100, 5) reads "100/5".
            txtDash.text = "" + pair.first + "/" + pair.second
            txtDash.textAlignment = View.TEXT_ALIGNMENT_CENTER
            txtDash.setTypeface(txtMessage2.typeface, Typeface.BOLD)
            txtDash.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60f);
            txtDash.setTextColor(Color.parseColor("#008A10"))

            // isConnected is a nullable Boolean: true picks the granted tail, false picks the
            // offline message, and null picks the rejected tail. Each check builds its own
            // RFNetworkHolder.
            val tailTxt = if (RFNetworkHolder(context).isConnected == true) {
                RFConstant.LANG.getText("frag_main_end_trip_granted_tail")
            }else if(RFNetworkHolder(context).isConnected == false){
                RFConstant.LANG.getText("frag_main_end_trip_offline_msg")
            }else {
                RFConstant.LANG.getText("frag_main_end_trip_rejected_tail")
            }

            txtMessage3.text = tailTxt
            txtMessage3.textAlignment = View.TEXT_ALIGNMENT_CENTER
            txtMessage3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f);
            txtMessage3.setTextColor(Color.parseColor("#000000"))

            layout.addView(imgIcon, llpIcon2)
            layout.addView(txtMessage2, llp2)
            layout.addView(txtDash, llp2)
            layout.addView(txtMessage3, llp2)


            RFLog.d(TAG, "view end..")
            // Inflated with a null root, so the root's layout params from custom_toast are not
            // applied. A view id absent from the layout leaves its lookup null, and the ?. calls
            // below then skip it.
            val layout1: View? = View.inflate(context, R.layout.custom_toast, null)


            val tvTitle: TextView? = layout1?.findViewById(R.id.tvTitle)
            val tvTrips: TextView? = layout1?.findViewById(R.id.tvTrips)
            val tvSubtitle: TextView? = layout1?.findViewById(R.id.tvSubtitle)
            val tvCarName: TextView? = layout1?.findViewById(R.id.tvCarName)
            // The car name row shows the vehicle nickname, or is hidden when vehicleInfo or its
            // nickName is null.
            RFConstant.vehicleInfo?.nickName?.let {
                tvCarName?.text = it
            } ?: run { tvCarName?.visibility = View.GONE }

            // Getting the Toast instance
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.view = layout1

            tvTitle?.text = RFConstant.LANG.getText("end_trip_offline_success_msg")

            // The toast prints the pair in the reverse order of the dialog, so Pair(100, 5) shows
            // "5/100" here. Both promoEnabled and showTripCount must be true;
            // ClosingTripFileCleaner passes false, so on that path these two rows are hidden.
            if (RFConstant.APP_CONFIG.promoEnabled && showTripCount) {
                tvTrips?.text = "" + pair.second + "/" + pair.first
                tvSubtitle?.text = "trips completed"
            } else {
                tvTrips?.visibility = View.GONE
                tvSubtitle?.visibility = View.GONE
            }

            toast.show()

            // Cleared before the dialog shows. Any closing built afterwards by appendTripClosing
            // gives riders the value 1 or 3 again instead of 0, until the flag is set once more.
            RFConstant.cancelTripOnDialog = false

            // On dismiss, CongratsActivity opens only when the device is online and pair.second >=
            // pair.first. With Pair(100, 5) the test 5 >= 100 fails, so only a log line is
            // written.
            RxDialog.Builder(context)
                .setView(layout)
                .setTimeout(5L)
                .setOnDismissListener { d ->

                    if (RFNetworkHolder(context).isConnected == true) {

                        if (pair.second >= pair.first) {
                            RFLog.d(TAG, "Trips ${pair.second}>=${pair.first}. Show congrats page.")

                            val intent = Intent(context, CongratsActivity::class.java)
                            // NEW_TASK is required to start an activity from a context that is not
                            // an activity, such as the application context the worker passes in.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } else {
                            RFLog.d(TAG, "Trips ${pair.second} out of ${pair.first}")
                        }
                    } else {
                        RFLog.d(TAG, "Trips ${pair.second} out of ${pair.first}")
                    }
                }
                .create()
                .show()

            // These flags are cleared right after the dialog is shown, not on dismiss.
            RFConstant.isRequestCreditPageShown = false
            RFConstant.isRequestCreditPageSubmitted = false
        }

        /**
         * Runs in two phases. The first runs on the calling thread before anything is returned and
         * purges every expired .created trip and its rf_trips files; a .created file that is not
         * JSON or lacks start_time_from_epoch throws straight out of this method. The second
         * returns a stream that handles each .closingtrip file and ANDs the results.
         */
        fun pendingClosingTrip(context: Context): Observable<Boolean> {

            // Loaded once, then used by both phases and passed to each closing file's handler.
            val offlineTripExpiryLimit = RFPreferenceProvider.loadOfflineTripExpiryLimit(context)

            val gson = GsonProvider.create()
            var jsonString = ""

            Log.d("RFWorkManager", "modifyJsonFile-  pendingClosingTrip.. ")
            RFLog.d("RFWorkManager", "pendingClosingTrip..")
            // This scan takes every .created file, not only the temp ones that pendingCreatingTrip
            // sends. listFiles returns null when the folder is missing, which becomes an empty
            // array here.
            val createdTripsFolder = context.filesDir.subDir("rf_offline").listFiles { file ->
                file.name.endsWith(".created")
            } ?: emptyArray()

            // Listed before the purge runs; the purge touches only .created and rf_trips files, so
            // this list stays accurate. Files saved later wait for the next run.
            val closingtripFiles: Array<File> = (context.filesDir.subDir("rf_pendings").listFiles { file ->
                file.name.endsWith(".closingtrip")
            } ?: emptyArray())


            if (createdTripsFolder.isNotEmpty()) {
                Log.d("RFWorkManager", "createdTrips is not empty")
                createdTripsFolder.forEach { file ->

                    Log.d("RFWorkManager", "createdTrips forEach " + file.name)

                    val createdJson = file.readText()
                    Log.d("RFWorkManager", "jsonString: " + createdJson.length)
                    val createTripData = JSONObject(createdJson)
                    Log.d("RFWorkManager", "jsonObject: " + createTripData)

                    val startTimeTripInfoObject = createTripData.getLong("start_time_from_epoch")
                    Log.d("RFWorkManager", "startTimeTripInfoObject: " + startTimeTripInfoObject)
                    val currentTimeMillis = System.currentTimeMillis()
                    // The limit is in hours, and this turns it into milliseconds. A limit of 24
                    // gives 86,400,000, so a trip started 25 hours ago (90,000,000 ms) is expired
                    // and one started 23 hours ago is kept.
                    val timeInMillis = offlineTripExpiryLimit * 60 * 60 * 1000

                    // nameWithoutExtension cuts at the last dot, so "temp1.created" gives "temp1".
                    val tripId = file.nameWithoutExtension
                    Log.d(
                        "RFWorkManager", "currentTimeMillis: $currentTimeMillis" +
                                " - tripStartTime: $startTimeTripInfoObject" +
                                " = (${currentTimeMillis - startTimeTripInfoObject})" +
                                "  timeInMillis: $timeInMillis"
                    )

                    // Expired offline trips lose their created file and trip caches
                    if (currentTimeMillis - startTimeTripInfoObject > timeInMillis) {
                        val createdFileName = "${tripId}.created"
                        val createdFileToDelete = File(File(context.filesDir, "rf_offline"), createdFileName)
                        if (createdFileToDelete.exists()) {
                            createdFileToDelete.delete()
                            Log.d("RFWorkManager", "Deleted file: ${createdFileToDelete.absolutePath}")
                        }
                        // Only the .created file and the rf_trips files are removed here; a
                        // .closingtrip for the same id in rf_pendings is left for the second
                        // phase.
                        val preClaimedStr = ".pre_claimed_cache"
                        val preClaimedFileToDelete = File(context.filesDir.subDir("rf_trips"), "$tripId$preClaimedStr")
                        if (preClaimedFileToDelete.exists()) {
                            preClaimedFileToDelete.delete()
                        }
                        val tripCacheStr = ".trip_cache"
                        val tripCacheFileToDelete = File(context.filesDir.subDir("rf_trips"), "$tripId$tripCacheStr")
                        if (tripCacheFileToDelete.exists()) {
                            tripCacheFileToDelete.delete()
                        }
                        val tripTrackStr = ".trip_track"
                        val tripTrackExpiredFileToDelete = File(context.filesDir.subDir("rf_trips"), "$tripId$tripTrackStr")
                        if (tripTrackExpiredFileToDelete.exists()) {
                            tripTrackExpiredFileToDelete.delete()
                        }

                    }
                    else {

                        val createdFileName = "${tripId}.created"
                        Log.d("RFWorkManager", "$createdFileName not old enough")
                    }
                }

            } else {
                Log.d("RFWorkManager", "createdTrips is empty,.,.,.,.,")
            }


            // With no closing files the result is true, so a run with nothing to close counts as
            // success; the purge above has already run either way.
            return if (closingtripFiles.isEmpty()) {

                Observable.just(true)
            } else {

                // flatMap subscribes to every file's chain at once, so files are processed
                // concurrently and finish in any order. onErrorReturnItem sits before reduce: an
                // error in any chain cancels the rest and emits a single false, so the reduced
                // result is false.
                Observable.fromIterable(closingtripFiles.toList())
                    .subscribeOn(Schedulers.io())
                    .flatMap { closingtripFile: File ->

                        val tripId = closingtripFile.nameWithoutExtension

                        val startTimeFileName = "${tripId}.created"

                        // The whole file is read synchronously inside the flatMap on an io thread,
                        // so a read or JSON error here becomes a stream error and then a false
                        // result for the run.
                        jsonString = File(closingtripFile.absolutePath).readText()
                        
                        val jsonObject = JSONObject(jsonString)

                        // A closing body holds the trip's end time, not its start time.
                        val startTimeTripInfoObject = jsonObject.getLong("end_time_epoch")
                        // A missing end_time_epoch key makes getLong throw above, which ends the
                        // run with false through onErrorReturnItem.
                        val currentTimeMillis = System.currentTimeMillis()
                        val timeInMillis = offlineTripExpiryLimit * 60 * 60 * 1000



                        // Expiry here counts from the trip's end time. On this path the
                        // .closingtrip file is not deleted and the file counts as true; it is
                        // removed only by ClosingTripFileHandler's offline_trips.json sweep or
                        // after a send gets a reply.
                        if (currentTimeMillis - startTimeTripInfoObject > timeInMillis) {

                            RFLog.d("RFWorkManager", "modifyJsonFile-  startTimeTripInfoObject: " + startTimeTripInfoObject)
                            RFLog.d("RFWorkManager", "modifyJsonFile-  currentTimeMillis: " + currentTimeMillis)

                            RFLog.d(TAG, "$startTimeFileName → ${currentTimeMillis - startTimeTripInfoObject} > $timeInMillis")

                            val createdFileToDelete = File(File(context.filesDir, "rf_offline"), "${tripId}.created")


                            if (createdFileToDelete.exists()) {

                                RFLog.d("RFWorkManager", "Delete .createdFile file " + createdFileToDelete.name)
                                RFLog.d("RFWorkManager", "Delete .createdFile file " + createdFileToDelete.absolutePath)

                                createdFileToDelete.delete()
                            }

                            val preClaimedFileToDelete = File(context.filesDir.subDir("rf_trips"), "${tripId}.pre_claimed_cache")
                            if (preClaimedFileToDelete.exists()) {
                                preClaimedFileToDelete.delete()
                            }
                            val tripCacheFileToDelete = File(context.filesDir.subDir("rf_trips"), "${tripId}.trip_cache")
                            if (tripCacheFileToDelete.exists()) {
                                tripCacheFileToDelete.delete()
                            }
                            val tripTrackExpiredFileToDelete = File(context.filesDir.subDir("rf_trips"), "${tripId}.trip_track")
                            if (tripTrackExpiredFileToDelete.exists()) {
                                tripTrackExpiredFileToDelete.delete()
                            }

                            // Emits one value, like the other branch, so every closing file adds
                            // exactly one item to the reduce.
                            Observable.just(true)
                                .subscribeOn(Schedulers.io())

                        } else {
                            //Modify the json file with the real trip id
                            RFLog.d("RFWorkManager", "modifyJsonFile-  currentTimeMillis: " + currentTimeMillis)
                            RFLog.d("RFWorkManager", "modifyJsonFile- currentTimeMillis not old: $startTimeFileName")

                            Log.d("RFWorkManager", "modifyJsonFile-  currentTimeMillis: " + currentTimeMillis)
                            Log.d("RFWorkManager", "modifyJsonFile- currentTimeMillis not old: $startTimeFileName")



                                // Files keep their temporary names on disk and only the trip_id
                                // inside them changes, so every step below still looks them up by
                                // tripId.
                                RFLog.d("RFWorkManager", "modifyJsonFile-  calling createdTripObservable.. ")
                                // The trip_id read from the closing file is the server id once
                                // pendingCreatingTrip has rewritten it, while tripId is still the
                                // temporary file-name id. Each step below rewrites trip_id in a
                                // sibling file named by the temporary id. Only the result of the
                                // close sent after the last step reaches the stream; the earlier
                                // results are only logged.
                                modifyJsonFile(context, tripId, jsonObject.getString("trip_id"))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .flatMap { updateClosingTripResult: Boolean ->

                                        RFLog.d("RFWorkManager", "modifyJsonFile-  updateClosingTripResult: $updateClosingTripResult")
                                        // Each modify helper ends in onErrorReturnItem, so every
                                        // step emits exactly one value even when its file is
                                        // missing or not JSON. The chain therefore always reaches
                                        // the close request, and a failed rewrite never stops it.
                                        modifyRfTripsFile(context, tripId, jsonObject.getString("trip_id"), "trip_track")
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(Schedulers.io())
                                            .flatMap { updateTripTrackResult: Boolean ->

                                                RFLog.d("RFWorkManager", "modifyJsonFile-  updateTripTrackResult: $updateTripTrackResult")
                                                modifyRfTripsFile(context, tripId, jsonObject.getString("trip_id"), "trip_cache")
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(Schedulers.io())
                                                    .flatMap { updateRFTripResult: Boolean ->
                                                        RFLog.d("RFWorkManager", "modifyJsonFile-  updateRFTripResult: $updateRFTripResult")

                                                        modifyRfTripsFile(context, tripId, jsonObject.getString("trip_id"), "pre_claimed_cache")
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(Schedulers.io())
                                                            .flatMap { updatePreClaimedFileResult: Boolean ->

                                                                RFLog.d("RFWorkManager", "modifyJsonFile-  updatePreClaimedFileResult: $updatePreClaimedFileResult")
                                                                // Rewrites rf_offline/<tripId>.created. If the first
                                                                // phase deleted that file as expired, the read fails
                                                                // and this step reports true.
                                                                modifyRfOfflineFile(context, tripId, jsonObject.getString("trip_id"), "created")
                                                                    .subscribeOn(Schedulers.io())
                                                                    .observeOn(Schedulers.io())
                                                                    .flatMap { updateOfflineFileResult: Boolean ->

                                                                        RFLog.d("RFWorkManager", "modifyJsonFile-  updateOfflineFileResult: $updateOfflineFileResult")
                                                                        // The last rewrite. The close request that follows
                                                                        // rereads the .closingtrip from disk, so it sends
                                                                        // the trip_id that the first step wrote back.
                                                                        modifyImageFile(context, tripId, jsonObject.getString("trip_id"))
                                                                            .subscribeOn(Schedulers.io())
                                                                            .observeOn(Schedulers.io())
                                                                            .flatMap { updateImageResult: Boolean ->

                                                                                RFLog.d("RFWorkManager", "modifyJsonFile-  updateOfflineFileResult: $updateImageResult")
                                                                                // Then the close itself is sent
                                                                                pendingClosingTrip(closingtripFile, context, offlineTripExpiryLimit, gson)
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                        }
                    }
                    .onErrorReturnItem(false)
                    .reduce { r1, r2 ->

                        r1 && r2
                    }
                    .toObservable()
            }
        }

        /**
         * Only temp-prefixed .created files are sent. With none, the result is false, unlike
         * pendingClosingTrip, which reports true when it has nothing to do.
         */
        fun pendingCreatingTrip(context:Context):Observable<Boolean> {

            RFLog.d(TAG, "pendingCreatingTrip..")
            Log.d(TAG, "pendingCreatingTrip..")

            val gson = GsonProvider.create()


            // Get list of files in the folder and then filter for files ending with ".created"

            // Only trips made offline ("temp" ids) wait for the server; an online trip's marker
            // stays for recovery.
            val createdFiles = context.filesDir.subDir("rf_offline")
                .listFiles { file ->
                    file.name.startsWith("temp") && file.name.endsWith(".created")

                }?: emptyArray()

            return if (createdFiles.isEmpty()) {
                Observable.just(false)
            } else {

                // subscribeOn the main thread makes fromIterable emit there, so each file's
                // handler, which reads and parses the file, runs on the main thread. The result is
                // true only if every value from every file is true.
                Observable.fromIterable(createdFiles.toList())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap { file: File ->
                        RFLog.d(TAG, "pendingCreatingTrip - filePendingLoop: ${file.name}")
                        pendingCreatingTrip(file, context, gson)
                    }
                    .onErrorReturnItem(false)
                    .reduce { r1, r2 ->

                        r1 && r2
                    }
                    .toObservable()

            }

        }

        /**
         * Rewrites trip_id inside rf_pendings/<tempTripId>.closingtrip to actualTripId and keeps
         * the file name. Example: temp7.closingtrip holding "trip_id":"temp7" ends up holding the
         * server id under the same name. A missing file, bad JSON or a failed write yields false.
         */
        fun modifyJsonFile(
            context: Context,
            tempTripId: String,
            actualTripId: String
        ): Observable<Boolean> {

            RFLog.d(TAG, "modifyJsonFile called..")

            val jsonFileName = "$tempTripId.closingtrip"
            return readJsonFile(jsonFileName, context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { jsonString ->
                    RFLog.d(TAG, "success: calling modifyTripId.. ")

                    // The JSON is parsed inside flatMap, so a JSONException becomes a stream error
                    // and then the false from onErrorReturnItem.
                    val modifiedJson: String = modifyTripId(jsonString, actualTripId)

                    // Both name arguments are the same, so the file is overwritten in place.
                    saveJsonToFile(jsonFileName, jsonFileName, modifiedJson, context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
                .map { updateSaveJsonToFile: Boolean ->
                    updateSaveJsonToFile
                }
                .onErrorReturnItem(false)
        }

        /**
         * Same rewrite for rf_pendings/<tempTripId>.imgsub, except that a read or parse error
         * yields true, so a trip with no group-shot file does not fail the run. A failed write
         * still yields false through saveJsonToFile.
         */
        fun modifyImageFile(
            context: Context,
            tempTripId: String,
            actualTripId: String
        ): Observable<Boolean> {

            RFLog.d(TAG, "modifyImageFile..")

            val jsonFileName = "$tempTripId.imgsub"
            return readJsonFile(jsonFileName, context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { jsonString ->
                    RFLog.d(TAG, "success: calling modifyImageFile Json.. ")

                    val modifiedJson: String = modifyTripId(jsonString, actualTripId)

                    saveJsonToFile(jsonFileName, jsonFileName, modifiedJson, context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
                .map { updateSaveJsonToFile: Boolean ->
                    updateSaveJsonToFile
                }
                .onErrorReturnItem(true)
        }

        /**
         * Rewrites trip_id in rf_trips/<tempTripId>.<fileExtension>; the extension "trip_cache"
         * targets "temp1.trip_cache" for temp1. As with modifyImageFile, a missing or unparsable
         * file gives true and only a failed write gives false.
         */
        fun modifyRfTripsFile(
            context: Context,
            tempTripId: String,
            actualTripId: String,
            fileExtension: String
        ): Observable<Boolean> {

            val jsonFileName = "$tempTripId.$fileExtension"
            return readRFTripsJsonFile(jsonFileName, "rf_trips", context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { jsonString ->
                    RFLog.d(TAG, "success: calling modifyRfTripsFile Json.. $fileExtension")

                    val modifiedJson: String = modifyTripId(jsonString, actualTripId)

                    saveRfTripsJsonToFile(jsonFileName, jsonFileName, modifiedJson, "rf_trips", context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
                .map { updateSaveJsonToFile: Boolean ->
                    updateSaveJsonToFile
                }
                .onErrorReturnItem(true)
        }

        /**
         * Same as modifyRfTripsFile but in rf_offline; with the extension "created" it rewrites
         * the trip's own .created file.
         */
        fun modifyRfOfflineFile(
            context: Context,
            tempTripId: String,
            actualTripId: String,
            fileExtension: String
        ): Observable<Boolean> {

            val jsonFileName = "$tempTripId.$fileExtension"
            return readRFTripsJsonFile(jsonFileName, "rf_offline", context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { jsonString ->
                    RFLog.d(TAG, "success: calling modifyRfOfflineFile Json.. $fileExtension")

                    val modifiedJson: String = modifyTripId(jsonString, actualTripId)

                    saveRfTripsJsonToFile(jsonFileName, jsonFileName, modifiedJson, "rf_offline", context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
                .map { updateSaveJsonToFile: Boolean ->
                    updateSaveJsonToFile
                }
                .onErrorReturnItem(true)
        }

        /**
         * The file is read when the Observable is subscribed, not when this method is called, and
         * its whole content is emitted as one string. Observable.create also routes exceptions
         * other than IOException to onError, so callers see every failure as a stream error.
         */
        fun readJsonFile(fileName: String, context: Context): Observable<String> {
            return Observable.create { emitter ->
                try {
                    val file = File(context.filesDir.subDir("rf_pendings"), fileName)
                    val jsonString = file.readText()
                    emitter.onNext(jsonString)
                    emitter.onComplete()
                } catch (e: IOException) {
                    emitter.onError(e)
                }
            }
        }

        /**
         * Same as readJsonFile, for any folder under filesDir chosen by dirName.
         */
        fun readRFTripsJsonFile(fileName: String, dirName: String, context: Context): Observable<String> {

            RFLog.d(TAG, "modifyJsonFile-  readJsonFile.. ")

            return Observable.create { emitter ->
                try {
                    val file = File(context.filesDir.subDir(dirName), fileName)
                    val jsonString = file.readText()
                    emitter.onNext(jsonString)
                    emitter.onComplete()
                } catch (e: IOException) {
                    emitter.onError(e)
                }
            }
        }

        /**
         * put replaces an existing trip_id or adds one if it is absent, and keeps all other keys.
         * The output is org.json's compact form, so spacing and key order may differ from the
         * input. Malformed input throws JSONException to the caller.
         */
        fun modifyTripId(originalJson: String, actualTripId: String): String {

            RFLog.d(TAG, "modifyJsonFile-  modifyTripId.. ")

            val jsonObject = JSONObject(originalJson)

            jsonObject.put("trip_id", actualTripId)

            val modifiedJson: String = jsonObject.toString()

            return modifiedJson
        }

        /**
         * FileWriter truncates the target and creates it if absent. Any IO failure ends in a
         * single false instead of an error.
         */
        fun saveJsonToFile(
            fileName: String,
            newFileName: String,
            modifiedJson: String,
            context: Context
        ): Observable<Boolean> {

            RFLog.d(TAG, "saveJsonToFile called ")
            Log.d(TAG, "pendingCreatingTrip - saveJsonToFile called ")
            return Observable.create<Boolean> { emitter ->
                try {

                    RFLog.d(TAG, "try saveJsonToFile.. ")
                    // Write the modified JSON content back to the file

                    val file = File(context.filesDir.subDir("rf_pendings"), newFileName)
                    val fileWriter = FileWriter(file)
                    fileWriter.write(modifiedJson)
                    fileWriter.close()
                    emitter.onNext(true)

                    emitter.onComplete()
                } catch (e: IOException) {
                    emitter.onError(e)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturnItem(false)

        }

        /**
         * Same write as saveJsonToFile, but into the folder named by dirName.
         */
        fun saveRfTripsJsonToFile(
            fileName: String,
            newFileName: String,
            modifiedJson: String,
            dirName: String,
            context: Context
        ): Observable<Boolean> {

            RFLog.d(TAG, "saveRfTripsJsonToFile called newFile: " + newFileName)
            return Observable.create<Boolean> { emitter ->
                try {

                    // Write the modified JSON content back to the file
                    val file = File(context.filesDir.subDir(dirName), newFileName)
                    val fileWriter = FileWriter(file)
                    fileWriter.write(modifiedJson)
                    fileWriter.close()
                    emitter.onNext(true)
                    emitter.onComplete()
                } catch (e: IOException) {
                    emitter.onError(e)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturnItem(false)

        }

        /**
         * Appends {trip_close_time: now, trip_id} to the offline_trip_info array in
         * filesDir/offline_trips.json and writes the file back. The file must already exist with
         * that array, or the read or getJSONArray throws. Ids are not checked, so adding a trip
         * twice leaves two entries. ClosingTripFileHandler sweeps these entries for expiry.
         */
        @Throws(IOException::class, JSONException::class)
        internal fun addOfflineTripToJsonFile(context: Context, tripId: String): Boolean {

            RFLog.d(TAG, "addOfflineTripToJsonFile..")

            val jsonString = File(context.filesDir, "offline_trips.json").readText()

            val jsonObject = JSONObject(jsonString)
            val tripsArray: JSONArray = jsonObject.getJSONArray("offline_trip_info")

            val newTripEntry = JSONObject()

            newTripEntry.put("trip_close_time", System.currentTimeMillis())
            newTripEntry.put("trip_id", tripId)
            tripsArray.put(newTripEntry)

            // Convert JSONObject back to string

            val updatedJsonString = jsonObject.toString()
            Log.d(TAG, "updatedJsonString: $updatedJsonString")

            val updatedJsonBytes = updatedJsonString.toByteArray(Charsets.UTF_8)
            replaceFile(context, "offline_trips.json", updatedJsonBytes)

            return true
        }

        /**
         * openFileOutput takes only file.name and writes under filesDir, so fileName must be a
         * plain name with no path separator. MODE_PRIVATE already truncates, and the delete
         * removes the old file before the write.
         */
        @Throws(IOException::class)
        fun replaceFile(context: Context, fileName: String, newData: ByteArray) {

            val file = File(context.filesDir, fileName)

            if (file.exists()) {
                file.delete()
            }

            val outputStream = context.openFileOutput(file.name, Context.MODE_PRIVATE)
            outputStream.write(newData)
            outputStream.close()
        }
        /**
         * Copies trip-count settings from the server into preferences, then reports whether
         * offline trips may continue. The result is true when promoEnd is 0 or the stored
         * offline-mode count is below the allowed maximum. Example: promoEnd 3 and allowed 5 give
         * true with a count of 4 and false with a count of 5. A failed request gives false.
         */
        fun checkTripCount(context: Context): Observable<Boolean> {

            RFLog.d(TAG, "checkTripCount..")
            // The user id falls back to the stored UID and then to an empty string, which is still
            // sent.
            val uid = RFConstant.userId.ifEmpty {
                RFPreferenceProvider.loadUID(context) ?: ""
            }
            // observeOn the main thread, so the map, including every preference write, runs on the
            // main thread.
            return RFHttpsProvider.get()
                .getTripCount(uid, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { tripCountResponse: RFTripCount.Response.AsDriver ->

                    val promoEnd = tripCountResponse.promoEnd

                    RFPreferenceProvider.saveOfflineTripExpiryLimit(
                        context,
                        tripCountResponse.offlineTripExpiryLimit
                    )

                    // promoEnd is the value saved as the remaining offline trips.
                    RFPreferenceProvider.saveOfflineTripsRemaining(
                        context,
                        promoEnd.toInt()
                    )

                    RFPreferenceProvider.saveOfflineTripsCompleted(
                        context,
                        tripCountResponse.totalTripsCompleted.toInt()
                    )

                    RFPreferenceProvider.savePromoTotalLimit(
                        context,
                        tripCountResponse.promoTotal.toInt()
                    )

                    RFPreferenceProvider.savePromoEnabled(context, tripCountResponse.promoEnabled)

                    RFLog.d(TAG, "tripCountResponse Value:" + tripCountResponse.promoTotal.toInt()
                            + " - " + tripCountResponse.totalTripsCompleted.toInt()
                            + " = " + promoEnd.toInt())

                    val offlineModeMaxLimit: Int = RFPreferenceProvider.loadOfflineTripsAllowed(context)

                    val offlineModeTripsRemaining: Int = RFPreferenceProvider.loadOfflineModeTripsCount(context)

                    promoEnd.toInt() == 0 || offlineModeTripsRemaining < offlineModeMaxLimit
                }
                .onErrorReturnItem(false)

        }

        /**
         * KEEP leaves an unfinished request of the same name in place. Repeated calls never stack
         * runs, and the delay of a dropped request is ignored. The worker itself, still running,
         * passes APPEND so its retry is queued behind it.
         */
        internal fun enqueueConnectionWorker(context: Context, delay: Long = CONNECTION_CHANGE_DELAY_SHORT,
                                             policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
            // The run waits for a connected network; setRequiresBatteryNotLow(false) lets it run
            // even when the battery is low.
            val workerConstraints = Constraints.Builder()
                .setRequiresBatteryNotLow(false)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(RFConnectionOneTimeWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setConstraints(workerConstraints)
                .build()
            // The unique name is the worker's simple class name, so every caller shares one queue,
            // and the policy decides what happens to an unfinished run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                RFConnectionOneTimeWorker::class.java.simpleName,
                policy,
                request
            )
        }

        /**
         * Handles one closing file. It first sweeps offline_trips.json: every entry whose
         * trip_close_time is older than the limit loses its .closingtrip and rf_trips files, while
         * the entry itself stays in the JSON. It then parses the file and sends it, emitting
         * exactly one (file, flag) pair whose flag is true once the server answers, whatever the
         * status.
         */
        private class ClosingTripFileHandler(
            private val context: Context,
            private val offlineTripExpiryLimit: Int,
            private val gson: Gson,
            private val statusHolder: Ref.ObjectRef<String>,
        ) : (File) -> ObservableSource<Pair<File, Boolean>> {
            override operator fun invoke(file: File): ObservableSource<Pair<File, Boolean>> {
                val offlineTripInfo = File(context.filesDir, "offline_trips.json")
                // The sweep runs again for every closing file, because each file gets its own
                // handler call. It may delete the very file passed in; opening that file below
                // then fails and yields false.
                if (offlineTripInfo.exists()) {
                    val offlineTrips = JSONObject(offlineTripInfo.readText())
                    val offlineTripInfoArray = offlineTrips.getJSONArray("offline_trip_info")
                    val now = System.currentTimeMillis()
                    for (i in 0 until offlineTripInfoArray.length()) {
                        val offlineTrip = offlineTripInfoArray.getJSONObject(i)
                        val time = offlineTrip.getLong("trip_close_time")
                        val tripId = offlineTrip.getString("trip_id")
                        // With a limit of 24, a trip closed 25 hours ago is 90,000,000 ms old,
                        // above 86,400,000, so its files are deleted.
                        if (now - time > offlineTripExpiryLimit * 60 * 60 * 1000) {
                            val tripClosingFileNameToDel =
                                "${tripId}.closingtrip"
                            val fileToDel =
                                File(
                                    File(
                                        context.filesDir,
                                        "rf_pendings"
                                    ), tripClosingFileNameToDel
                                )
                            if (fileToDel.exists()) {
                                fileToDel.delete()
                                Log.d("RFWorkManager", "Deleted file: ${fileToDel.absolutePath}")
                            }
                            // delete pre_claim cache
                            File(context.filesDir.subDir("rf_trips"), "$tripId.pre_claimed_cache").let {
                                if (it.exists()) {
                                    it.delete()
                                }
                            }
                            File(context.filesDir.subDir("rf_trips"), "$tripId.trip_cache").let {
                                if (it.exists()) {
                                    it.delete()
                                }
                            }
                            File(context.filesDir.subDir("rf_trips"), "$tripId.trip_track").let {
                                if (it.exists()) {
                                    it.delete()
                                }
                            }
                        } else {
                            val tripClosingFileNameToDel =
                                "${tripId}.closingtrip"
                            Log.d("RFWorkManager", "$tripClosingFileNameToDel not old enough")
                        }
                    }
                }
                // This try covers only parsing the file and building the request, so a missing
                // file or bad JSON becomes (file, false) and the file stays.
                return try {
                    FileInputStream(file).bufferedReader().use { reader ->
                        gson.fromJson(reader, TripHttp.Body.CloseOfflineTrip::class.java)
                    }
                        .let { body: TripHttp.Body.CloseOfflineTrip ->
                            RFHttpsProvider.get().closeOfflineTripCall(body)
                                .map { it: TripHttp.Response.CloseOfflineTrip ->
                                    RFLog.d(
                                        "RFWorkManager",
                                        "closeOfflineTripCall - it.status: ${it.status}"
                                    )
                                    RFLog.d(
                                        "RFWorkManager",
                                        "pendingClosingTrip - closeOfflineTripCall.. response"
                                    )
                                    Log.d(
                                        "RFWorkManager",
                                        "pendingClosingTrip - closeOfflineTripCall.. response"
                                    )
                                    // Records the status for ClosingTripFileCleaner, which runs
                                    // next on this same chain and shows the end-trip popup only
                                    // for "granted".
                                    statusHolder.element = it.status

                                    // Any reply counts as sent, so the files are deleted even for
                                    // a status other than "granted". A request error instead
                                    // yields (file, false) below and keeps the file for the next
                                    // run.
                                    return@map Pair(file, true)
                                }
                                .onErrorResumeNext { tr: Throwable ->
                                    Observable.just(Pair(file, false))
                                }
                        }
                } catch (t: Throwable) {
                    Observable.just(Pair(file, false))
                }
            }
        }

        /**
         * Runs after the handler. On true it deletes the trip's .created file, caches and track,
         * then the .closingtrip itself. On false it deletes nothing, so the file is tried again on
         * the next run.
         */
        private class ClosingTripFileCleaner(
            private val context: Context,
            private val statusHolder: Ref.ObjectRef<String>
        ) : (Pair<File, Boolean>) -> Boolean {
            override operator fun invoke(pair: Pair<File, Boolean>): Boolean = pair.let { (file, status) ->
                Log.d("RFWorkManager", "pendingClosingTrip pair.second: ${pair.second}")
                if (status) {
                    RFLog.d(
                        "RFWorkManager",
                        "pendingClosingTrip file: ${
                            file.nameWithoutExtension
                        }"
                    )
                    // nameWithoutExtension is the file-name id, which is still the temporary id
                    // for trips created offline, because pendingCreatingTrip rewrites contents,
                    // not names.
                    File(
                        context.filesDir.subDir("rf_offline"),
                        "${file.nameWithoutExtension}.created"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                    // delete pre_claim cache
                    File(
                        context.filesDir.subDir("rf_trips"),
                        "${file.nameWithoutExtension}.pre_claimed_cache"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                    File(
                        context.filesDir.subDir("rf_trips"),
                        "${file.nameWithoutExtension}.trip_cache"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }

                    File(
                        context.filesDir.subDir("rf_trips"),
                        "${file.nameWithoutExtension}.trip_track"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }


                    // The closing file goes last, after its sibling files.
                    file.delete()

                    if (statusHolder.element == "granted") {
                        // This runs on a background thread, so the popup is posted to the UI
                        // thread. With Pair(100, 5) the dialog reads "100/5", the toast counts
                        // stay hidden, and no congrats page opens because 5 < 100.
                        ThreadUtils.runOnUiThread {
                            RFWorkerManager.endTripPopup(
                                "Trips Completed",
                                false,
                                Pair(100, 5),
                                context
                            )
                        }
                    } else {
                        RFLog.d("RFWorkManager", "closeOfflineTripCall - Trip Cancelled")
                    }
                }

                // Returns the handler's flag, which is also the result this closing file adds to
                // the reduce.
                return pair.second
            }
        }

        /**
         * Sends one temporary trip's create body. With a non-empty server id it rewrites trip_id
         * in all six sibling files at once and deletes the .created file when they finish. An
         * empty id, a request error or a read failure gives a single false and leaves the file for
         * the next run.
         */
        private class CreatingTripFileHandler(
            private val gson: Gson,
            private val context: Context,
        ) : (File) -> ObservableSource<Boolean> {

            /**
             * The try covers only the synchronous file parsing; errors from the request are caught
             * by onErrorResumeNext further down.
             */
            override operator fun invoke(file: File): ObservableSource<Boolean> = try {
                // This cuts at the first dot, not the last. For example, "temp1.created" gives
                // "temp1".
                val tempTripId: String = file.name.substringBefore('.')
                Log.d(
                    "RFWorkManager",
                    "pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId"
                )
                RFLog.d(
                    "RFWorkManager",
                    "pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId"
                )

                // Gson parses the file as a CreateTrip body; a file that is not valid JSON throws
                // into the catch below.
                val body = FileInputStream(file).bufferedReader().use { reader ->
                    gson.fromJson(reader, TripHttp.Body.CreateTrip::class.java)
                }
                val httpsProvider =
                    RFHttpsProvider.get()
                httpsProvider.createOfflineTripCall(body)
                    .flatMap { it: TripHttp.Response.CreateTrip ->
                        RFLog.d(
                            "RFWorkManager",
                            "pendingCreatingTrip response tripId: ${it.tripId}"
                        )
                        // Moves the trip in progress, if it is this temporary trip, onto the id the
                        // server gave in place of the temporary one.
                        RFTripProvider.currentTrip()?.takeIf { trip -> trip.tripId == tempTripId }?.let { trip: RFTripProvider ->
                            trip.tripId = it.tripId
                        }
                        // A missing id becomes an empty string, which the next step turns into a
                        // single false and leaves the .created file to be sent again next run.
                        Observable.just(it.tripId ?: "")
                    }
                    .flatMap { it: String ->
                        if (it.isNotEmpty()) {
                            // The six rewrites run concurrently and emit six values, which
                            // pendingCreatingTrip ANDs. modifyJsonFile gives false when no
                            // .closingtrip exists yet, while the other five give true on a missing
                            // file, so a trip that is not yet closed yields false and the worker
                            // schedules another run. Completion does not depend on the values, so
                            // the file is deleted even then.
                            modifyJsonFile(context, tempTripId, it)
                                .mergeWith(
                                    modifyImageFile(
                                        context,
                                        tempTripId,
                                        it
                                    )
                                ).mergeWith(
                                    modifyRfTripsFile(
                                        context,
                                        tempTripId,
                                        it,
                                        "trip_track"
                                    )
                                )
                                .mergeWith(
                                    modifyRfOfflineFile(
                                        context,
                                        tempTripId,
                                        it,
                                        "created"
                                    )
                                )
                                .mergeWith(
                                    modifyRfTripsFile(
                                        context,
                                        tempTripId,
                                        it,
                                        "trip_cache"
                                    )
                                )
                                .mergeWith(
                                    modifyRfTripsFile(
                                        context,
                                        tempTripId,
                                        it,
                                        "pre_claimed_cache"
                                    )
                                )
                                // The sent .created file goes once all rewrites, its own included, are done.
                                .doOnComplete { file.delete() }
                        } else {
                            Observable.just(false)
                        }
                    }
                    .onErrorResumeNext { tr: Throwable ->
                        Observable.just(false)
                    }
            } catch (t: Throwable) {
                Observable.just(false)
            }

        }

        /**
         * Per-file closing stream. The context overload runs files concurrently through flatMap,
         * so each call gets its own holder and one file's status cannot reach another file's
         * cleanup.
         */
        fun pendingClosingTrip(
            file: File,
            context: Context,
            offlineTripExpiryLimit: Int,
            gson: Gson
        ): Observable<Boolean> {
            // shared between the request and the cleanup step of this file
            val statusHolder = Ref.ObjectRef<String>()
            // The cleaner runs only after the handler has emitted, so the holder then holds the
            // reply status, or stays null when the request failed.
            return Observable.just(file)
                .flatMap(ClosingTripFileHandler(context, offlineTripExpiryLimit, gson, statusHolder))
                .map(ClosingTripFileCleaner(context, statusHolder))
        }

        /**
         * Emits either one false or the six rewrite results for this file.
         */
        fun pendingCreatingTrip(file: File, context: Context, gson: Gson): Observable<Boolean> =
            Observable.just(file)
                .flatMap(CreatingTripFileHandler(gson, context))
    }

    /**
     * Deletes the given file only when the submit response has a true status, and returns that
     * status.
     */
    internal class DeleteOnSubmitted(
        private val file: File
    ) : (TripHttp.Response.SubmitGroupShot) -> Boolean {
        override fun invoke(it: TripHttp.Response.SubmitGroupShot): Boolean {
            if (it.status) {
                file.delete()
            }
            return it.status
        }
    }

    /**
     * WorkManager calls createWork and waits on its Single. The run always ends in success; a
     * retry is made by queueing another request with the long delay when the combined result is
     * false.
     */
    class RFConnectionOneTimeWorker(
        context: Context,
        params: WorkerParameters
    ) : RxWorker(context, params) {

        /**
         * Falls back to the app singleton's context when applicationContext is null; the !! throws
         * if that is null too.
         */
        private val appContext: Context = context.applicationContext
            ?: LanteTix.INSTANCE?.appContext!!

        override fun createWork(): Single<Result> {

            RFLog.d(TAG, "RFConnectionOneTimeWorker-  createWork.. ")

            // Same filter as pendingCreatingTrip, so the branch chosen below matches what that
            // method would send.
            val createdTripsFolder = appContext.filesDir.subDir("rf_offline").listFiles { file ->
                file.name.startsWith("temp") && file.name.endsWith(".created")
            } ?: emptyArray()

            // With no temporary trips, closings run first, the trip-count check follows the
            // closing result, and group-shot submissions run alongside; all values are ANDed.
            // Example: closings true, trip count false and group shots true give false and a
            // retry.
            return if (createdTripsFolder.isEmpty()) {

                RFLog.d(TAG, "createWork-  createdTrips is Empty ")
                Log.d(TAG, "createWork-  createdTrips is Empty ")

                // Each source gets its own io subscribeOn, and the group shots start at
                // subscription, independent of the closings.
                val completeResult: Observable<Boolean> = submitGroupShotObservable(appContext).subscribeOn(Schedulers.io())

                val closingTripOb: Observable<Boolean> = pendingClosingTrip(appContext)
                    .subscribeOn(Schedulers.io())

                val tripCountOb: Observable<Boolean> = checkTripCount(appContext)
                    .subscribeOn(Schedulers.io())

                // tripCountOb is subscribed only after closingTripOb emits its single reduced
                // value, so the trip-count request goes out after every closing file has finished.
                closingTripOb
                    .flatMap { result ->

                        tripCountOb.map { tripCount: Boolean ->
                            result && tripCount
                        }

                    }
                    .mergeWith(completeResult)
                    .observeOn(Schedulers.io())
                    .reduce { r1, r2 ->
                        r1 && r2
                    }
                    .toSingle()
                    .map{result ->

                        if(!result)
                            // A false from any step schedules the next run 300000 ms (five
                            // minutes) later, queued behind this one.
                            enqueueConnectionWorker(appContext, CONNECTION_CHANGE_DELAY_LONG, ExistingWorkPolicy.APPEND)

                        // Success is returned even when a retry was queued, so WorkManager's own
                        // retry and backoff never apply to this worker.
                        Result.success()
                    }

            }

            else{

                // With temporary trips pending, creation goes first. Only when every created trip
                // succeeds do group shots, closings and the trip count run together, so the
                // closing files already carry the server ids. A false from creation skips them all
                // and reports false.
                RFLog.d(TAG, "createWork-  createdTrips not empty")

                RFLog.d(TAG, "createWork-  createdTrips size: "+ createdTripsFolder.size)

                val completeResult: Observable<Boolean> = pendingCreatingTrip(appContext)
                    .subscribeOn(AndroidSchedulers.mainThread())

                // The results are observed on the main thread, so the reduce and the map that may
                // re-enqueue run there.
                completeResult.flatMap { pendingTrips ->
                        if (pendingTrips) {

                            RFLog.d(TAG, "Call groupShotOb, closingTripOb, and tripCountOb..")

                            val groupShotOb = submitGroupShotObservable(appContext)
                                .subscribeOn(Schedulers.io())

                            val closingTripOb = pendingClosingTrip(appContext)
                                .subscribeOn(Schedulers.io())

                            val tripCountOb = checkTripCount(appContext)
                                .subscribeOn(Schedulers.io())

                            // merge subscribes to all three at once, so in this branch the trip
                            // count does not wait for the closings as it does in the other branch.
                            Observable.merge(groupShotOb, closingTripOb, tripCountOb)

                        }

                        else{

                            RFLog.d(TAG, "No pending trips..")
                            // A failed creation counts as false, which triggers the long-delay
                            // retry below.
                            Observable.just(false)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .reduce { r1, r2 ->
                        r1 && r2
                    }
                    .toSingle()
                    .map{result ->

                        if(!result)
                            // Same retry as the other branch: the next run is appended behind this
                            // work after the long delay.
                            enqueueConnectionWorker(appContext, CONNECTION_CHANGE_DELAY_LONG, ExistingWorkPolicy.APPEND)

                        Result.success()
                    }

            }

        }

        /**
         * Sends every .imgsub file in rf_pendings through GroupShotFileSubmitter and ANDs the
         * results; no files at all gives true.
         */
        private fun submitGroupShotObservable(context: Context): Observable<Boolean> {

            RFLog.d(TAG, "SubmitGroupShotObservable..")
            val gson = GsonProvider.create()
            // listFiles returns null when rf_pendings is missing, and isNullOrEmpty below covers
            // both that case and an empty folder.
            val fileList = context.filesDir.subDir("rf_pendings").listFiles { file ->
                file.name.endsWith(".imgsub")
            }

            return if (fileList.isNullOrEmpty()) {
                Observable.just(true)
            } else {
                fileList
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(GroupShotFileSubmitter(gson))
                    .reduce { r1, r2 ->
                        r1 && r2
                    }
                    .toObservable()
            }
        }
    }
}

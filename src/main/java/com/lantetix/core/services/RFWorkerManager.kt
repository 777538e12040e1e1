package com.lantetix.core.services

import android.content.Context
import android.util.Log
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.gson.Gson
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.subDir
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class RFWorkerManager {

    companion object {

        private class ClosingTripFileHandler(
            private val context: Context,
            private val offlineTripExpiryLimit: Int,
            private val gson: Gson,
            private val statusHolder: Ref.ObjectRef<String>,
        ) : (File) -> ObservableSource<Pair<File, Boolean>> {
            override operator fun invoke(file: File): ObservableSource<Pair<File, Boolean>> {
                val offlineTripInfo = File(context.filesDir, "offline_trips.json")
                if (offlineTripInfo.exists()) {
                    val offlineTrips = JSONObject(offlineTripInfo.readText())
                    val offlineTripInfoArray = offlineTrips.getJSONArray("offline_trip_info")
                    val now = System.currentTimeMillis()
                    // This sweep reads the whole offline_trips.json each time one closing file is
                    // handled. Entries are read but never removed here, so expired ones are seen
                    // again on later runs.
                    for (i in 0 until offlineTripInfoArray.length()) {
                        val offlineTrip = offlineTripInfoArray.getJSONObject(i)
                        val time = offlineTrip.getLong("trip_close_time")
                        val tripId = offlineTrip.getString("trip_id")
                        // The limit is in hours and is converted to milliseconds with Int
                        // arithmetic. For example, 24 gives 86,400,000 ms.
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
                            File(subDir(context.filesDir, "rf_trips"), "$tripId.pre_claimed_cache").let {
                                if (it.exists()) {
                                    it.delete()
                                }
                            }
                            File(subDir(context.filesDir, "rf_trips"), "$tripId.trip_cache").let {
                                if (it.exists()) {
                                    it.delete()
                                }
                            }
                            File(subDir(context.filesDir, "rf_trips"), "$tripId.trip_track").let {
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
                // If the sweep above deleted this same .closingtrip file, opening it throws and
                // the file is reported as false. Errors from reading offline_trips.json happen
                // before this try, so they reach the stream as an error rather than as a false
                // pair.
                return try {
                    gson.fromJson(
                        FileInputStream(file).bufferedReader(),
                        TripHttp.Body.CloseOfflineTrip::class.java
                    )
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
                                    // Must be set before this pair is emitted, because the cleaner
                                    // reads it in the next map step.
                                    statusHolder.element = it.status

                                    // True only means the server answered, whatever the status.
                                    // The cleaner then deletes this file and its caches, and shows
                                    // the popup only when the status is "granted".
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

        private class ClosingTripFileCleaner(
            private val context: Context,
            private val statusHolder: Ref.ObjectRef<String>
        ) : (Pair<File, Boolean>) -> Boolean {
            /**
             * Files are matched by the name before the last dot. For example, "abc.closingtrip"
             * gives "abc.created" and "abc.trip_cache".
             */
            override operator fun invoke(pair: Pair<File, Boolean>): Boolean = pair.let { (file, status) ->
                Log.d("RFWorkManager", "pendingClosingTrip pair.second: ${pair.second}")
                if (status) {
                    RFLog.d(
                        "RFWorkManager",
                        "pendingClosingTrip file: ${
                            file.nameWithoutExtension
                        }"
                    )
                    File(
                        subDir(context.filesDir, "rf_offline"),
                        "${file.nameWithoutExtension}.created"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                    // delete pre_claim cache
                    File(
                        subDir(context.filesDir, "rf_trips"),
                        "${file.nameWithoutExtension}.pre_claimed_cache"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                    File(
                        subDir(context.filesDir, "rf_trips"),
                        "${file.nameWithoutExtension}.trip_cache"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }

                    File(
                        subDir(context.filesDir, "rf_trips"),
                        "${file.nameWithoutExtension}.trip_track"
                    ).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }


                    // The pending file is removed last, after its caches, so a failure partway
                    // through leaves it in place to be retried.
                    file.delete()

                    if (statusHolder.element == "granted") {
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

                return pair.second
            }
        }

        private class CreatingTripFileHandler(
            private val gson: Gson,
            private val context: Context,
        ) : (File) -> ObservableSource<Boolean> {

            /**
             * Catches failures that happen before any stream exists, such as a missing or
             * unparsable file.
             */
            override operator fun invoke(file: File): ObservableSource<Boolean> = try {
                // This cuts at the first dot, not the last. For example, "tmp1.creatingtrip" gives
                // "tmp1".
                val tempTripId: String = file.name.substringBefore('.')
                Log.d(
                    "RFWorkManager",
                    "pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId"
                )
                RFLog.d(
                    "RFWorkManager",
                    "pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId"
                )

                val body = gson.fromJson(
                    FileInputStream(file).bufferedReader(), TripHttp.Body.CreateTrip::class.java
                )
                val httpsProvider =
                    RFHttpsProvider.get()
                httpsProvider.createOfflineTripCall(body)
                    .flatMap { it: TripHttp.Response.CreateTrip ->
                        RFLog.d(
                            "RFWorkManager",
                            "pendingCreatingTrip response tripId: ${it.tripId}"
                        )
                        // Moves the trip in progress, if any, onto the id the server gave in place
                        // of the temporary one.
                        RFTripProvider.currentTrip()?.let { trip: RFTripProvider ->
                            trip.tripId = it.tripId
                        }
                        // A missing id becomes an empty string, which the next step turns into a
                        // single false.
                        Observable.just(it.tripId ?: "")
                    }
                    .flatMap { it: String ->
                        if (it.isNotEmpty()) {
                            // Six rename streams are merged, so one file can emit several values.
                            // An error in any of them ends the whole merge and is replaced by one
                            // false.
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

        fun pendingClosingTrip(
            file: File,
            context: Context,
            offlineTripExpiryLimit: Int,
            gson: Gson
        ): Observable<Boolean> {
            // shared between the request and the cleanup step of this file
            val statusHolder = Ref.ObjectRef<String>()
            return Observable.just(file)
                .flatMap(ClosingTripFileHandler(context, offlineTripExpiryLimit, gson, statusHolder))
                .map(ClosingTripFileCleaner(context, statusHolder))
        }

        fun pendingCreatingTrip(file: File, context: Context, gson: Gson): Observable<Boolean> =
            Observable.just(file)
                .flatMap(CreatingTripFileHandler(gson, context))
    }

    class RFConnectionOneTimeWorker(
        private val applicationContext: Context,
    ) {

        private class TripCountGate(
            private val tripCountOb: Observable<Boolean>,
        ) : (Boolean) -> ObservableSource<Boolean> {
            override fun invoke(b: Boolean): ObservableSource<Boolean> = tripCountOb
        }

        private class DeleteOnSubmitted(
            private val file: File
        ) : (TripHttp.Response.SubmitGroupShot) -> Boolean {
            override fun invoke(it: TripHttp.Response.SubmitGroupShot): Boolean {
                // The file is kept unless the server reports success, so it is sent again on a
                // later connection event.
                if (it.status) {
                    file.delete()
                }
                return it.status
            }
        }

        private fun submitGroupShotObservable(file: File): Observable<Boolean> {
            RFLog.d("RFWorkManager", "pending groupshot file: " + file.name)
            return Observable.just(file).map { file: File ->
                RFWorkerManager.instance().gson()
                    .fromJson(
                        FileInputStream(
                            file
                        ).bufferedReader(), TripHttp.Body.SubmitGroupShot::class.java
                    )
            }.flatMap({ body: TripHttp.Body.SubmitGroupShot ->
                RFLog.d(
                    "RFWorkManager",
                    "pendingGroupShotSubmitted file: " + file.name + " submitGroupShot: "
                )
                // an empty body is sent; the parsed one is not used
                RFHttpsProvider.get().groupShotSubmitted(TripHttp.Body.SubmitGroupShot())
                    .map(DeleteOnSubmitted(file))
                    .onErrorResumeNext { tr: Throwable ->
                        RFLog.d(
                            "RFWorkManager",
                            "pendingGroupShotSubmitted error: " + tr.message
                        )
                        Observable.just(false)
                    }
            }, 2)
        }

        fun createWork(): Observable<Boolean> {
            RFLog.d("RFWorkManager", "Let's run RFConnectionOneTimeWorker")


            // listFiles runs once, when createWork is called, so later connection events reuse
            // that file list. The array is passed without a spread, so it is emitted as a single
            // item and expanded in flatMap.
            val pendingGroupShotSubmissionsOb = Observable.fromArray(
                File(
                    applicationContext.filesDir,
                    "rf_pendings"
                ).listFiles({ _, name -> name.endsWith(".gs") })
            ).flatMap { array: Array<out File> ->
                val arrayOfObs =
                    array.toList().map { file: File ->
                        submitGroupShotObservable(file)
                    }
                // Submissions for all .gs files run at the same time, and their results arrive in
                // completion order.
                Observable.merge(arrayOfObs)
            }

            val pendingCreatingTripsOb = Observable.fromArray(
                File(
                    applicationContext.filesDir,
                    "rf_pendings"
                ).listFiles({ _, name -> name.endsWith(".creatingtrip") })
            ).flatMap { array: Array<out File> ->
                val arrayOfObs = array.toList().map { file: File ->
                    RFTripPendingFileManager.createTrip(file, applicationContext)
                }
                Observable.merge(arrayOfObs)
            }

            val pendingClosingTripsOb = Observable.fromArray(
                File(
                    applicationContext.filesDir,
                    "rf_pendings"
                ).listFiles({ _, name -> name.endsWith(".closingtrip") })
            ).flatMap { array: Array<out File> ->
                val arrayOfObs = array.toList().map { file: File ->
                    RFTripPendingFileManager.closeTrip(file, applicationContext)
                }
                Observable.merge(arrayOfObs)
            }

            val concatAllPendingsOb = RFGroupConnectionManager.connectionChangedOb
                .flatMap { connected: RFGroupNetworkInterface.ConnectionEvent ->
                    if (connected.connected) {
                        Observable.just(connected.connected)
                    } else {
                        Observable.empty()
                    }
                }
                .flatMap(TripCountGate(pendingGroupShotSubmissionsOb))
                .flatMap(TripCountGate(pendingCreatingTripsOb))
                .flatMap(TripCountGate(pendingClosingTripsOb))
                .doFinally {
                    RFLog.d("RFWorkManager", "Let's finish RFConnectionOneTimeWorker")
                }
            return concatAllPendingsOb
        }
    }

    class RFClosingTripsPeriodicWorker {


        companion object {

            fun runWorker(applicationContext: Context): Observable<Boolean> {
                // Posted before the timestamp check, so it is sent even when the run is skipped.
                Lank.streamToBridge().post(
                    "webview-lantetix-global-event",
                    "{\"event\": \"connection-changed\", \"connected\":true, \"params\": {\"trip-status\": false} }"
                )

                val serviceConfig = RFServiceConfig.instance(applicationContext).also { it.load() }

                val timerValidator = RFConnMonitoringMinWorker::class.java.simpleName
                val serviceInfo = RFServiceInfo.instance(applicationContext)
                // Reads the timestamp of the monitoring worker twice, 5 s apart. If it changed,
                // that worker is active and this run returns true without handling any files.
                val timer = serviceInfo.getServiceStatusTimestamp(timerValidator)
                // This blocks the calling thread for 5 s before any Observable is returned.
                Thread.sleep(1000L * 5)
                val anotherEvent = serviceInfo.getServiceStatusTimestamp(timerValidator)
                if (timer != anotherEvent) {
                    return Observable.fromCallable { true }
                }

                RFLog.d("RFWorkManager", "Let's run RFClosingTripsPeriodicWorker")

                val pendingClosingTripsOb = Observable.fromArray(
                    File(
                        applicationContext.filesDir,
                        "rf_pendings"
                    ).listFiles({ _, name -> name.endsWith(".closingtrip") })
                ).flatMap { array: Array<out File> ->
                    if (array.isEmpty()) {
                        RFLog.d("RFWorkManager", "No pendingClosingTrip is pending")
                    }
                    Observable.fromIterable(array.toList())
                        .flatMap({ file: File ->
                            pendingClosingTrip(file, applicationContext, serviceConfig.offlineTripExpiryLimit, gson)
                        }, false, 1)
                        .toList()
                        .map { pair: List<Boolean> ->
                            val afterCount = array.count { it.name.endsWith(".closingtrip") }
                            Log.d("RFWorkManager", "pendingClosingTrip pair.count: ${pair.count { true }}")
                            Log.d("RFWorkManager", "pendingClosingTrip pair.second: ${pair.any { true }}")
                            pair.any { true } && afterCount==0
                        }
                }

                return pendingClosingTripsOb.doFinally {
                    RFLog.d("RFWorkManager", "Let's finish RFClosingTripsPeriodicWorker")
                }
            }
        }
    }

    class CreatingTripPeriodicWorker {
        companion object {

            fun runWorker(applicationContext: Context): Observable<Boolean> {

                val timerValidator = RFConnMonitoringMinWorker::class.java.simpleName
                val serviceInfo = RFServiceInfo.instance(applicationContext)
                val timer = serviceInfo.getServiceStatusTimestamp(timerValidator)
                // This blocks the calling thread for 5 s before any Observable is returned.
                Thread.sleep(1000L * 5)
                val anotherEvent = serviceInfo.getServiceStatusTimestamp(timerValidator)
                if (timer != anotherEvent) {
                    return Observable.fromCallable { true }
                }


                RFLog.d("RFWorkManager", "Let's run CreatingTripPeriodicWorker")

                val s3MonitorPendingFilesOb = Observable.fromArray(
                    File(
                        applicationContext.filesDir,
                        "rf_pendings"
                    ).listFiles({ _, name -> name.endsWith(".creatingtrip") })
                ).flatMap { array: Array<out File> ->
                    if (array.isEmpty()) {
                        RFLog.d("RFWorkManager", "No pendingCreatingTrip is pending")
                    }
                    Observable.fromIterable(array.toList())
                        .flatMap({ file: File ->
                            pendingCreatingTrip(file, applicationContext, gson)
                        }, false, 1)
                        .toList().map {
                            // Since any { true } is true whenever the list is non-empty, this
                            // reports true if any file produced a value, whatever that value was.
                            it.any { true }
                        }
                }

                return s3MonitorPendingFilesOb.doFinally {
                    RFLog.d("RFWorkManager", "Let's finish CreatingTripPeriodicWorker")
                }
            }
        }
    }
}

/*
 * Keeps one trip at a time alive and drives it from start to close. The companion holds the
 * process-wide state: the current trip, the STATUS value, the event subject and the shared
 * tracking config. Its start, close and recovery methods chain RxJava steps on the io scheduler,
 * and they push every state change to the subject. Each instance records riders, entry and exit
 * audit records, rider groupings and location, and sends this to RFHttpsProvider in a self-update
 * loop that starts in its init block. Trip state is saved under filesDir/rf_trips, and a
 * successful close deletes those files.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import android.util.Base64
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.LanteTixInternal
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.asset.RFTrackConfig
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.internal.GPXObject
import com.lantetix.core.entities.internal.S3UploadFile
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.RFTripInfo
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.holders.RFFileHolder
import com.lantetix.core.services.holders.RFLocationProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.face.signature.FaceSignature
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.time.Duration
import java.time.LocalDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.text.SimpleDateFormat
import kotlin.io.deleteRecursively
import kotlin.io.use

/**
 * The internal constructor means only the companion's recovery path in this class builds a trip
 * directly. Rider state such as partners, the audit maps and partnersGrouping is used here as
 * members of RFTripInfo.
 */
class RFTripProvider internal constructor(
    context: Context,
    tripId: String,
    plateNumber: String?,
    transponderId: String?
) : RFTripInfo(tripId, plateNumber, transponderId) {

    /**
     * The companion's fields are shared by every thread. Only currentTrip, clear, fromRecovery and
     * loadTripCache are synchronized, so other readers of current or STATUS take no lock.
     */
    companion object {
        /**
         * Starts as TRIP_TERMINATED. closeTrip and closeTripWithAudit refuse to run unless it is
         * TRIP_ON_GOING, and only fromRecovery sets that value in this class.
         */
        internal var STATUS: EventTypes = EventTypes.TRIP_TERMINATED
        /**
         * Every lifecycle and occupancy event in this class goes through this controller, and
         * subscribe() exposes it as an Observable.
         */
        internal var subject: EventController = EventController()
        /**
         * One config shared by all trips. The setters below change it and then assign it to the
         * current trip's track holder.
         */
        internal val trackConfig = RFTrackConfig()
        private var current: RFTripProvider? = null
        /**
         * A plain view over current with no locking, unlike currentTrip().
         */
        internal var INSTANCE: RFTripProvider?
            get() = current
            set(value) { current = value }
        private const val TAG = "RFTripProvider"

        /**
         * warningNumber and tripAutoClosed are only stored and returned by the accessors below;
         * nothing else in this class reads them.
         */
        internal var warningNumber: Int? = null

        internal var tripAutoClosed: String? = null

        fun getSTATUS(): EventTypes = STATUS

        fun getTripAutoClosed(): String? = tripAutoClosed

        fun setTripAutoClosed(tripAutoClosed: String?) {
            this.tripAutoClosed = tripAutoClosed
        }

        fun getWarningNumber(): Int? = warningNumber

        fun setWarningNumber(warningNumber: Int?) {
            this.warningNumber = warningNumber
        }

        fun subscribe(): Observable<EmitableEvent> = subject.toObservable()

        /**
         * Uses the companion's lock, the same one clear and fromRecovery hold, so it never sees a
         * half-replaced trip from those methods.
         */
        @Synchronized
        fun currentTrip(): RFTripProvider? = current

        /**
         * Releases the trip's maps and subscriptions before dropping the reference. It leaves
         * STATUS and the incentive provider as they are, unlike fromRecovery.
         */
        @Synchronized
        fun clear() {
            current?.onDestroy()
            current = null
        }

        /**
         * Assigning the config makes a running trip pick up the new level at once; with no current
         * trip only the shared config changes.
         */
        fun setTrackingLevel(level: Int) {
            trackConfig.updateTrackLevel(level)
            current?.trackHolder?.config = trackConfig
        }

        fun setTrackingPolygon(polygons: List<List<LatLng>>) {
            trackConfig.updatePolygons(polygons)
            current?.trackHolder?.config = trackConfig
        }

        /**
         * Starts a trip after closing any existing one. The close result's Boolean is what
         * StartTripWithOccupancyLambda receives, and it receives true when there was no trip to
         * close.
         */
        fun startTripWithOccupancy(
            context: Context,
            userId: String,
            vehicle: VehicleInfo?,
            startLocation: RFLocation,
            startAddress: String?,
            startType: String,
            passengers: Map<RFUser, List<BioIdentityModel>>,
            auditReals: Map<String, Boolean>
        ): Observable<RFTripProvider> {
            // Set and pushed before subscription, so listeners see TRIP_CREATING as soon as this
            // is called, even if nobody subscribes.
            STATUS = EventTypes.TRIP_CREATING
            subject.push(EventTypes.TRIP_CREATING)

            // The old trip is closed at the new trip's start location, with address "X" when none
            // is given, and with no unknown riders or incentives.
            return (if (current != null) {
                current!!.closeTripObservable(
                    context,
                    startLocation,
                    startAddress ?: "X",
                    listOf(),
                    listOf()
                )
                    .map { startPair -> startPair.first }
            } else Observable.just(true))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(
                    StartTripWithOccupancyLambda(
                        passengers,
                        userId,
                        vehicle,
                        startLocation,
                        startAddress,
                        startType,
                        context,
                        auditReals,
                        this
                    )
                )
                .onErrorResumeNext { error: Throwable -> StartTripWithOccupancyErrorLambda(error) }
        }

        /**
         * Like closeTrip, but first merges the exit audit samples and face similarity scores into
         * the trip so that the close request carries them.
         */
        fun closeTripWithAudit(
            context: Context,
            closeLocation: Location,
            closeAddress: String?,
            audited: Map<String, List<BioIdentityModel>>,
            similarityRecord: Map<String, Float>,
            unknown: Iterable<List<BioIdentityModel>>,
            pendingIncentives: Iterable<RFIncentive.ClaimResult>
        ): Observable<Pair<Boolean, String>> {
            val curTrip = current

            // For example, STATUS TRIP_CREATING with a non-null current still fails here. That
            // stops a close from running during a start or a second close.
            if (curTrip == null || STATUS != EventTypes.TRIP_ON_GOING) {
                return Observable.error(PermissionDeniedException("Trip do not exist"))
            }

            // Set before the chain starts, so a second call made while this close is still running
            // fails the guard above.
            STATUS = EventTypes.TRIP_TERMINATING
            subject.push(EventTypes.TRIP_TERMINATING)

            return Observable.create<Boolean> { emitter ->
                val remainAudits = curTrip.exitAuditRecord
                remainAudits.putAll(
                    audited.map { entry ->
                        Pair(
                            entry.key,
                            AuditRecord(
                                entry.value.map { it.realness }.toFloatArray(),
                                entry.value.map { it.laplacian }.toIntArray(),
                                entry.value.map { it.centerLuminosity }.toFloatArray(),
                                entry.value.map { it.facePercentage }.toFloatArray(),
                                entry.value.count { it.realness > RFConstant.APP_CONFIG.realnessThreshold } >= RFConstant.APP_CONFIG.realnessValidCount,
                                entry.value.find { it.signature?.isNotEmpty() == true }?.signature,
                                entry.value.count { it.hasMask } > entry.value.count { !it.hasMask }
                            )
                        )
                    })
                // putAll overwrites scores for users that already have one and keeps the rest.
                curTrip.similarityRecord.putAll(similarityRecord)
                emitter.onNext(true)
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(SelfUpdateAfterAudit(curTrip))
                .flatMap(
                    CloseTripWithAuditObservable(
                        curTrip,
                        context,
                        closeLocation,
                        closeAddress,
                        unknown,
                        pendingIncentives
                    )
                )
                .observeOn(Schedulers.io())
                .map(MarkTripTerminatedAfterAudit(context))
                .onErrorResumeNext { error: Throwable -> AuditCloseErrorHandler(error) }
        }

        /**
         * Sends a final self update so the server has the latest location and distance, then
         * closes and marks the trip terminated. Errors go to TripCloseErrorHandler.
         */
        fun closeTrip(
            context: Context,
            closeLocation: Location,
            closeAddress: String?,
            pendingIncentives: Iterable<RFIncentive.ClaimResult>
        ): Observable<Pair<Boolean, String>> {
            val curTrip = current

            // Same guard as closeTripWithAudit: a trip must exist and be TRIP_ON_GOING.
            if (curTrip == null || STATUS != EventTypes.TRIP_ON_GOING) {
                return Observable.error(PermissionDeniedException("Trip do not exist"))
            }
            STATUS = EventTypes.TRIP_TERMINATING
            subject.push(EventTypes.TRIP_TERMINATING)

            // selfUpdateObservable also writes the GPX and cache files at this call, before
            // anything subscribes.
            return curTrip.selfUpdateObservable()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(
                    CloseTripObservableFactory(
                        curTrip,
                        context,
                        closeLocation,
                        closeAddress,
                        pendingIncentives
                    )
                )
                .observeOn(Schedulers.io())
                .map(MarkTripTerminated(context))
                .onErrorResumeNext { error: Throwable -> TripCloseErrorHandler(error) }
        }

        /**
         * Replaces any current trip with one rebuilt from server recovery data. The new instance's
         * init starts its self-update loop before onRecovery fills in its state. The method always
         * returns true.
         */
        @Synchronized
        fun fromRecovery(
            context: Context,
            data: TripHttp.Response.RecoveryTrip.RecoveryData
        ): Boolean {
            // The incentive provider is cleared only when an older trip is being replaced.
            if (current != null) {
                current?.onDestroy()
                current = null
                RFIncentiveProvider.clear()
            }
            current = RFTripProvider(
                context,
                data.tripId,
                data.vehiclePlate,
                data.tripTransponder
            )
            current?.onRecovery(context, data)
            // Recovery jumps straight to TRIP_ON_GOING, so the close methods accept this trip at
            // once; listeners get TRIP_RECOVERED rather than a creation event.
            STATUS = EventTypes.TRIP_ON_GOING
            subject.push(EventTypes.TRIP_RECOVERED)
            return true
        }

        /**
         * Same flow as the RecoveryTrip overload, fed from survey-status data.
         */
        @Synchronized
        fun fromRecovery(
            context: Context,
            data: TripHttp.Response.SurveyStatus.RecoveryData
        ): Boolean {
            if (current != null) {
                current?.onDestroy()
                current = null
                RFIncentiveProvider.clear()
            }
            current = RFTripProvider(
                context,
                data.tripId,
                data.vehiclePlate,
                data.tripTransponder
            )
            current?.onRecovery(context, data)
            STATUS = EventTypes.TRIP_ON_GOING
            subject.push(EventTypes.TRIP_RECOVERED)
            return true
        }

        /**
         * Reads the JSON that saveTripCache writes. If the cache file is absent, bufferedReader
         * throws FileNotFoundException, which is an IOException.
         */
        @Synchronized
        @Throws(IOException::class)
        fun loadTripCache(context: Context, tripId: String) {
            val gson = GsonProvider.create()
            // Same path as the instance's tripCacheFile, so it only finds files that saveTripCache
            // wrote for this tripId.
            val file = context.filesDir.subDir("rf_trips").subFile("$tripId.trip_cache")
            file.bufferedReader().use { reader ->
                gson.fromJson(reader, javaClass)
            }
        }

        /**
         * Returns false instead of throwing on any write error. An existing file with the same
         * name is overwritten.
         */
        internal fun saveCreateTripJson(context: Context, fileName: String, data: String) : Boolean {
            // closeTripObservable deletes the whole rf_offline directory after a successful close,
            // so these files last only until then.
            val offlineDir = context.filesDir.subDir("rf_offline")
            val file = File(offlineDir, fileName)
            try {
                FileWriter(file).use { writer ->
                    writer.write(data)
                }
                Log.d(TAG, "saveCreateTripJson saved to internal storage: $file")
                return true
            } catch (e: Exception) {
                RFLog.e(TAG, "Error saving saveCreateTripJson", e)
                return false
            }
        }
    }

    /**
     * Wraps the inherited emit so that the companion can push events with an optional payload.
     */
    internal class EventController : EmitableClass() {
        fun push(event: EventTypes, payload: Any? = null) = emit(event, payload)
    }

    /**
     * Public and writable; nothing in this class reads it.
     */
    var sendRequestOnClose: Boolean = false
    private var adHocNotMovingDisposable: Disposable? = null
    private var adHocMovingDisposable: Disposable? = null
    private var movingPosition: RFLocation? = null
    private var stopPosition: RFLocation? = null
    private var anchorPosition: RFLocation? = null
    private var notMovingDisposable: Disposable? = null
    /**
     * Built on first access. updateLocation, onEvent, onDestroy and the recovery path all go
     * through this one holder.
     */
    internal val trackHolder by lazy { TripTrackHolderFactory(tripId)() }
    /**
     * The GPX path is resolved once, at construction, from the tripId.
     */
    private val gpxFile = RFFileHolder(context).saveGPXFile(tripId)
    /**
     * Track and cache files are named by tripId, so a recovered trip with the same id finds them
     * again.
     */
    private val trackFile = context.filesDir.subDir("rf_trips").subFile("$tripId.trip_track")
    private val tripCacheFile = context.filesDir.subDir("rf_trips").subFile("$tripId.trip_cache")
    /**
     * Holds per-user signature files read during recovery; a successful close deletes it.
     */
    private val signatureCacheFile = context.cacheDir.subDir("rf_sig")

    private fun checkForTripMovementUpdate(location: RFLocation) {}

    private fun checkForStoppageUpdate(location: RFLocation) {
        val currentTime = LocalDateTime.now()
        var timeDifference = 0L

        stopPosition?.distanceTo(location)

        Log.d(TAG, "checkForStoppageUpdate - distanceTimeMap: - keys ${distanceTimeMap.keys}")
        Log.d(TAG, "checkForStoppageUpdate - distanceTimeMap: - values ${distanceTimeMap.values}")
        Log.d(
            TAG,
            "checkForStoppageUpdate - totalDistance: $distance size : ${distanceTimeMap.size}"
        )

        // Stops at the first entry that leads to a decision
        distanceTimeMap.entries.reversed().forEachIndexed { index, _ ->
            val oldestEntry = distanceTimeMap.entries.lastOrNull() ?: return@forEachIndexed
            timeDifference = Duration.between(oldestEntry.value, currentTime).seconds

            Log.d(
                TAG,
                "checkForStoppageUpdate - timeDifference between last value: " +
                        "${oldestEntry.value} and currentTime: $currentTime = $timeDifference"
            )

            if (timeDifference > 20 && timeDifference < 25) {
                if ((distance - oldestEntry.key) < 25) {
                    Log.d(
                        TAG,
                        "checkForStoppageUpdate - Index: $index, Distance: ${oldestEntry.key}, Time: ${oldestEntry.value}"
                    )

                    if (RFConstant.isAdHocTrip && adHocNotMovingDisposable == null) {
                        if (!(adHocNotMovingDisposable == null || adHocNotMovingDisposable?.isDisposed == true)) {
                            adHocNotMovingDisposable?.dispose()
                        }
                        adHocNotMovingDisposable =
                            Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                                .subscribe({
                                    Log.d(
                                        TAG,
                                        "checkForStoppageUpdate - push TRIP_NOT_MOVING_AD_HOC!!!!"
                                    )
                                    adHocNotMovingDisposable = null
                                    subject.push(EventTypes.TRIP_NOT_MOVING_AD_HOC)
                                    checkForStoppageUpdate(lastLocation!!)
                                }, { it.printStackTrace() }, {}) { gcDisposable.add(it) }
                    }
                }
                return
            } else if (timeDifference > 25) {
                Log.d(TAG, "checkForStoppageUpdate - Time difference > 25")

                if (RFConstant.isAdHocTrip && adHocNotMovingDisposable == null) {
                    if (!(adHocNotMovingDisposable == null || adHocNotMovingDisposable?.isDisposed == true)) {
                        adHocNotMovingDisposable?.dispose()
                    }
                    adHocNotMovingDisposable =
                        Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                            .subscribe({
                                Log.d(
                                    TAG,
                                    "checkForStoppageUpdate - push TRIP_NOT_MOVING_AD_HOC!!!!---!!!!"
                                )
                                adHocNotMovingDisposable = null
                                subject.push(EventTypes.TRIP_NOT_MOVING_AD_HOC)
                                checkForStoppageUpdate(lastLocation!!)
                            }, { it.printStackTrace() }, {}) { gcDisposable.add(it) }
                }
                return
            }
        }
    }

    /**
     * A no-movement watchdog that runs on each location fix. When no timer is pending, or the fix
     * is more than 500 m from the anchor, the fix becomes the new anchor and a fresh 20-minute
     * timer starts. For example, fixes 300 m away keep the old timer running, while a fix 600 m
     * away resets it.
     */
    private fun anchorUpdate(location: RFLocation) {
        // With no anchor the distance counts as 0, so on the first fix the null timer alone
        // triggers arming.
        val deltaDistance = anchorPosition?.distanceTo(location) ?: 0f
        if (deltaDistance > 500 || notMovingDisposable == null) {
            anchorPosition = location
            // Disposes any still-running timer so that only one watchdog exists at a time.
            if (!(notMovingDisposable == null || notMovingDisposable?.isDisposed == true)) {
                notMovingDisposable?.dispose()
            }

            // 20 * 60 * 1000 ms is 1,200,000 ms, or 20 minutes. The subscription is added to
            // gcDisposable, so onDestroy cancels it.
            notMovingDisposable =
                Observable.timer(20 * 60 * 1000, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe({
                        // Clearing the field first makes the anchorUpdate call below re-arm the
                        // timer. A stationary trip therefore gets TRIP_NOT_MOVING every 20
                        // minutes.
                        notMovingDisposable = null
                        subject.push(EventTypes.TRIP_NOT_MOVING)
                        anchorUpdate(lastLocation!!)
                    }, { it.printStackTrace() }, {}
                    ) { gcDisposable.add(it) }
        }
    }

    /**
     * User ids of riders still on board. The annotations give it the JSON name used when
     * saveTripCache serializes this object.
     */
    @Expose
    @SerializedName("active_passengers")
    internal val activePassengers = hashSetOf<String>()

    /**
     * Counts only riders still on board. totalOccupancy counts every partner added during the
     * trip, because removePartner never removes from `partners`.
     */
    val occupancy get() = activePassengers.size

    val totalOccupancy get() = partners.size

    /**
     * Comes from the track holder, not from the companion or the last updateLocation argument.
     */
    val lastLocation: RFLocation? get() = trackHolder.lastLocation

    /**
     * Public flag; nothing in this class reads or sets it.
     */
    var exitAuditNotified = false

    /**
     * Serialized with the trip cache. In this class it is only removed from, in removePartner.
     */
    @Expose
    @SerializedName("pending_passengers")
    private val pendingPassengers = hashSetOf<String>()
    private var selfUpdateDisposable: Disposable? = null
    /**
     * Collects the self-update round and the timers so that onDestroy can dispose them all at
     * once.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private var lastUpdateMills: Long = System.currentTimeMillis()

    var startType: String = ""
        internal set

    /**
     * Starts the self-update loop on construction. It must stay below the fields it uses, because
     * Kotlin runs property initializers and init blocks in source order, and fields declared later
     * would still be null here.
     */
    init {
        selfUpdate()
    }

    /**
     * Clears rider state and the track holder, then disposes every tracked subscription, which
     * stops the self-update loop and the watchdogs. It deletes no files.
     */
    internal fun onDestroy() {
        partners.clear()
        partnersDistance.clear()
        activePassengers.clear()
        trackHolder.onDestroy()
        gcDisposable.clear()
    }

    /**
     * Records a named event, with an optional location, in the track holder; removePartner uses it
     * to log drop_rider.
     */
    @Synchronized
    fun onEvent(
        type: String,
        content: String,
        location: RFLocation? = null
    ) {
        trackHolder.onLocation(location, type, content)
    }

    /**
     * Passes activePassengers to the base class only when more than one rider is on board. With
     * occupancy 1 it passes null. Each call also sets the global RFConstant.rfLocation, feeds the
     * watchdog and the track holder, and may send a live update.
     */
    fun updateLocation(location: RFLocation): Boolean {
        super.updateLocation(location, if (occupancy > 1) activePassengers else null)
        RFConstant.rfLocation = location

        anchorUpdate(location)

        trackHolder.onLocation(location)
        // A live update goes out only when the track config accepts the point and the app config
        // enables it.
        if (trackHolder.config.pointQualified(location)
                && RFConstant.APP_CONFIG.enableTripLiveUpdate
        ) {
            LanteTixInternal.INSTANCE
                ?.realtimeLocationUpdater
                ?.invoke(
                    tripId,
                    location.latitude,
                    location.longitude,
                    location.bearing,
                    location.speed,
                    distance,
                    occupancy
                )
        }
        // Always true; no step above changes the result.
        return true
    }

    /**
     * A snapshot list, so callers cannot change partnersGrouping through it.
     */
    val passengerBounds: List<Set<String>> get() = partnersGrouping.toList()

    /**
     * Level 1 asks for riders without an entry record, and levels 2 and 3 ask for riders without
     * an exit record. A rider qualifies only when their required level, 0 if missing, is at least
     * the level asked for. Any other level returns an empty list. Riders who have left stay in
     * partners and can still qualify.
     */
    fun getAuditCandidates(auditRequire: Int) = partners.values.filter {
        val needAudit = partnersAuditRequire[it.userId] ?: 0
        needAudit >= auditRequire && when (auditRequire) {
            1 -> it.userId !in entryAuditRecord
            2, 3 -> it.userId !in exitAuditRecord
            else -> false
        }
    }

    /**
     * Fire and forget: errors are only printed, and TRIP_OCC_UPDATE is pushed again when the chain
     * completes.
     */
    fun addPassenger(context: Context, cameraResult: CaptureResult) {
        val disposable = addPassengerObservable(context, cameraResult)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { },
                {
                    it.printStackTrace()
                },
                {
                    subject.push(EventTypes.TRIP_OCC_UPDATE)
                }
            )
        gcDisposable.add(disposable)
    }

    /**
     * Turns a camera capture into passengers, then hands them to the list-based overload with
     * their samples and realness verdicts keyed by userId.
     */
    fun addPassengerObservable(
        context: Context,
        cameraResult: CaptureResult
    ): Observable<Boolean> {
        val faceSignature = FaceSignature[context]
        // For each face, picks the sample with the highest luminosity, doubled when realness beats
        // the threshold. A real sample at 0.4 scores 0.8 and beats a non-real one at 0.6. A face
        // with no samples throws at the !!.
        val faceFeatures = cameraResult.bioIds.map { (bestId, trackIDs) ->
            Pair(bestId, trackIDs.maxByOrNull {
                it.centerLuminosity * if (it.realness > RFConstant.APP_CONFIG.realnessThreshold) 2 else 1
            }!!)
        }
        // The face-crop step runs per face on the computation scheduler and is collected into one
        // list. AddPassengerToMapLambda then keys the passengers by face id, which the lookups
        // below rely on.
        return faceFeatures.toObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.computation())
        .flatMap(AddPassengerFaceCropLambda(faceSignature, context))
        .toList()
        .toObservable()
        .map(AddPassengerToMapLambda)
        .flatMap({ passengerMap ->
        addPassengerObservable(
            context,
            passengers = passengerMap.values.toList(),
            samples = cameraResult.bioIds.mapKeys { passengerMap[it.key]!!.userId },
            auditReals = cameraResult.bioIds.map { (key, values) ->
                Pair(
                    key,
                    if (key == cameraResult.mostLeftFaceId) true
                    else values.count {
                        // The left-most face is always counted as real. Any other face needs
                        // enough samples that are both brighter than 0.2 and above the realness
                        // threshold.
                        it.centerLuminosity > 0.2f && it.realness > RFConstant.APP_CONFIG.realnessThreshold
                    } >= RFConstant.APP_CONFIG.realnessValidCount
                )
            }.associate { passengerMap[it.first]!!.userId to it.second }
        )
    })
        .map(AddPassengerResultLambda)
    }

    /**
     * Adds the riders locally, stores their entry audit records and pushes the new occupancy. Then
     * it groups similar faces, sends everything to the server, and rebuilds groupings and audit
     * requirements from the reply.
     */
    fun addPassengerObservable(
        context: Context, passengers: List<RFUser>,
        samples: Map<String, List<BioIdentityModel>>,
        auditReals: Map<String, Boolean>
    ): Observable<Boolean> = Observable.create<Map<String, AuditRecord>> { emitter ->
        val passengerEntries = passengers.map { it.userId to it }
        // Riders go into activePassengers and partners before the server call, so occupancy
        // changes even if that call later fails.
        activePassengers.addAll(passengerEntries.map { it.first })
        partners.putAll(passengerEntries)
        // Records are keyed by the sample map's keys; the signature comes from the passenger with
        // the same userId.
        val newRecords = samples.toList().associate {
            it.first to AuditRecord(
                it.second.map { faceObject -> faceObject.realness }.toFloatArray(),
                it.second.map { faceObject -> faceObject.laplacian }.toIntArray(),
                it.second.map { faceObject -> faceObject.centerLuminosity }.toFloatArray(),
                it.second.map { faceObject -> faceObject.facePercentage }.toFloatArray(),
                it.second.count { faceObject -> faceObject.realness > RFConstant.APP_CONFIG.realnessThreshold } >= RFConstant.APP_CONFIG.realnessValidCount,
                passengers.find { sigData -> sigData.userId == it.first }?.signature,
                it.second.run { count { faceObject -> faceObject.hasMask } } > it.second.run { count { faceObject -> !faceObject.hasMask } }
            )
        }
        // Overwrites any earlier entry record for a rider added again.
        entryAuditRecord.putAll(newRecords)

        // Pushed from inside create, before the server call, with the new occupancy as payload.
        subject.push(EventTypes.TRIP_OCC_UPDATE, occupancy)
        emitter.onNext(newRecords)
        emitter.onComplete()
    }
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMap { auditResult ->
            // Group passengers whose faces are similar to a member of an existing group
            val groupingHashSet = arrayListOf<HashSet<RFUser>>()
            // Greedy grouping: a passenger joins the first group in which any member's rem value
            // against it exceeds faceGroupingThreshold, and otherwise starts its own group. If B
            // matches A but C matches neither, the result is {A,B} and {C}.
            passengerLoop@ for (i in passengers) {
                for (j in groupingHashSet) {
                    if (j.any { it.rem(i) > RFConstant.APP_CONFIG.faceGroupingThreshold }) {
                        j.add(i)
                        continue@passengerLoop
                    }
                }
                groupingHashSet.add(hashSetOf(i))
            }

            // Only groups with two or more members count. Each member's audit requirement is
            // raised to the highest known in its group, or set to 1 if none is known. For example,
            // A=2 with B unknown makes both 2.
            val groupingResult = groupingHashSet.filter { it.size > 1 }
                .map { it.map(RFUser::userId).toSet() }
                .also {
                    it.forEach { group ->
                        val groupAuditReq = group.mapNotNull(partnersAuditRequire::get)
                            .maxOrNull() ?: 1
                        group.forEach {
                            partnersAuditRequire[it] = groupAuditReq
                        }
                    }
                    partnersGrouping.addAll(it)
                }
            // The server gets the new passengers, their entry records and the local groups.
            RFHttpsProvider.get().addPassengerCall(
                tripId,
                passengers,
                auditResult,
                groupingResult,
                RFConstant.APP_CONFIG.sendSignature
            )
        }
        .map {
            // The reply's rider bound values decide the final groups; a value of 0 means the rider
            // is ungrouped. Riders A=3, B=3 and C=0 give the single group {A,B}.
            val instantGrouping = hashMapOf<Int, HashSet<String>>()
            it.riders.mapValues { rider -> rider.value.bound }
                .filter { rider -> rider.value != 0 }
                .forEach { entry ->
                    instantGrouping
                        .getOrPut(entry.value) { hashSetOf() }
                        .add(entry.key)
                }
            // The server's groups replace every local one, including those added just above.
            partnersGrouping.clear()
            partnersGrouping.addAll(instantGrouping.values)
            // Server audit requirements overwrite the local ones for every rider in the reply.
            partnersAuditRequire.putAll(it.riders.mapValues { rider -> rider.value.auditRequired })
            true
        }

    /**
     * Returns false when the id is unknown or already dropped, because only a successful removal
     * from activePassengers finds the partner.
     */
    fun removePartner(context: Context, targetId: String, updateAfterRemove: Boolean = true): Boolean {
        val partner = if (activePassengers.remove(targetId)) partners[targetId]
        else null
        if (partner != null) {
            pendingPassengers.remove(targetId)

            RFLog.d(
                "removePartner($tripId)",
                "${partner.userId}-${partner.name}" +
                        " \tremains: ${occupancy}/${totalOccupancy}"
            )

            // Logs the drop at the track holder's latest point, since no location is passed.
            onEvent("drop_rider", partner.userId)

            // Restarts the self-update loop, which sends an update at once because the loop
            // already exists.
            if (updateAfterRemove) selfUpdate()
            subject.push(EventTypes.TRIP_OCC_UPDATE, occupancy)
            // Only ids containing an underscore are removed from the local cache.
            if (partner.userId.contains('_')) {
                partner.removeFromCache(context)
            }
            return true
        } else return false
    }

    /**
     * Reads points from the companion's current trip, not from this instance. With no points the
     * GPX step is skipped, but the track cache is still written, and the GPX path is returned
     * either way.
     */
    fun saveGPXFile(): File {
        val locations = current?.trackHolder?.trackPoints?.toList() ?: emptyList()
        if (locations.isNotEmpty()) {
            val waypoints = current?.trackHolder?.eventPoints?.toList() ?: emptyList()
            GPXObject().setTrackSegment(locations).setWaypoints(waypoints)
                .setMetaData("trip_log", "tripId: $tripId", "author")
                .saveToFile(gpxFile, true)
            RFLog.d(javaClass.simpleName, "gpx log saved!")
        }
        current?.trackHolder?.saveToCache(trackFile)
        return gpxFile
    }

    /** Reads a log file and encodes its content as Base64 */
    fun getBase64FromPath(path: String): String {
        RFLog.d(TAG, "convert log to base64")
        var base64 = ""
        try {
            val file =
                File(path)
            // Sized with 100 spare bytes and read once. Only the bytes actually read are encoded,
            // with the DEFAULT flags, which wrap lines. On IOException an empty string is
            // returned.
            val buffer = ByteArray(file.length().toInt() + 100)
            base64 = Base64.encodeToString(buffer, 0, FileInputStream(file).use { it.read(buffer) }, 0)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return base64
    }

    /**
     * Serializes this trip as JSON over the cache file. Both selfUpdateObservable and
     * closeTripObservable call it.
     */
    @Synchronized
    fun saveTripCache(): File {
        val gson = GsonProvider.create()
        // Writes through the buffered writer and closes it, replacing the file's previous content.
        tripCacheFile.writer().buffered().apply {
            gson.toJson(this@RFTripProvider, this)
            this.flush()
            this.close()
        }

        return tripCacheFile
    }

    private fun renameTripLog(todayDate: String, tripInfo: String, context: Context) {
        RFLog.renameAndCopyLog(todayDate, tripInfo, context)
    }

    /**
     * Rebuilds trip state from server data. Location arrays are read as [latitude, longitude]. The
     * current location prefers the live provider's last fix, then the server's array when it has
     * at least two entries, and is otherwise null.
     */
    @Synchronized
    private fun onRecovery(context: Context, result: TripHttp.Response.RecoveryTrip.RecoveryData) {
        startLocation = RFLocation(Location("passive").apply {
            latitude = result.startLocation[0]
            longitude = result.startLocation[1]
            time = result.startTimeEpoch
        })
        val lastLocation = RFLocationProvider.lastLocation ?: run {
            if (result.currentLocation.size > 1) {
                RFLocation(Location("passive").apply {
                    latitude = result.currentLocation[0]
                    longitude = result.currentLocation[1]
                    time = System.currentTimeMillis()
                })
            } else null
        }
        currentLocation = lastLocation
        distance = result.distance

        RFConstant.isAdHocTrip = result.isAdHocTrip
        Log.d(TAG, "data.isAdHocTrip: ${result.isAdHocTrip}")

        // Formats the start epoch as ISO-8601 in UTC; epoch 0 gives 1970-01-01T00:00:00Z.
        startTime =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(result.startTimeEpoch)

        // A cached track on the device takes precedence, and the server route is used only when no
        // cache loads.
        if (!trackHolder.loadFromCache(trackFile)) {
            trackHolder.onRecovery(result.route)
        }

        result.riders?.forEach { (userId, riderStatus) ->

            val user = RFUser.get(context, userId)

            user.hasMask = riderStatus.hasMaskEntry

            user.name = riderStatus.name
            val signature = user.signature

            // Signatures are resolved in order: the user's existing one, then the cached file,
            // then RFConstant.temporarySignature. A non-empty server signature below overrides all
            // of them.
            if(signature==null)
            {
                Log.d(TAG, "signature is null-------")
                Log.d(TAG, "user.userid : ${user.userId}")
                var userId = user.userId.split("_")
                // Named by the text before the first underscore, so id abc_2 reads abc.sig. The
                // first line holds comma-separated floats.
                var signatureFile = File(signatureCacheFile, "${userId[0]}.sig")

                if (signatureFile.exists()) {
                    try {
                        RFLog.d(TAG, "signatureFile exists")
                        val signatureValue =
                            signatureFile.inputStream().bufferedReader().use { it.readLine() }
                        val signatureArray =
                            signatureValue.split(",").map(String::toFloat).toFloatArray()
                        user.signature = signatureArray
                    } catch (e: NumberFormatException) {
                        RFLog.d(TAG, "error : $e")
                    }
                } else {
                    RFLog.d(TAG, "signatureFile does not exists")
                    val temporarySigArray =
                        RFConstant.temporarySignature.split(",").map(String::toFloat).toFloatArray()
                    user.signature = temporarySigArray
                }
            }

            if (riderStatus.signature?.isNotEmpty() == true) {
                user.signature = riderStatus.signature
            }

            partners[userId] = user
            partnersDistance[userId] = riderStatus.distance
            partnersAuditRequire[userId] = riderStatus.auditRequired
            // Audit code 1 means an entry record, 2 an exit record, and 3 both. auditReal uses the
            // same codes for each record's realness flag.
            if (riderStatus.audit == 1 || riderStatus.audit == 3) {
                entryAuditRecord[userId] = AuditRecord(
                    riderStatus.realScoresEntry,
                    riderStatus.laplaciansEntry,
                    riderStatus.luminositiesEntry,
                    riderStatus.facePercentagesEntry,
                    riderStatus.auditReal == 1
                            || riderStatus.auditReal == 3,
                    riderStatus.signature,
                    riderStatus.hasMaskEntry
                )
            }
            if (riderStatus.audit == 2 || riderStatus.audit == 3) {
                exitAuditRecord[userId] = AuditRecord(
                    riderStatus.realScoresExit,
                    riderStatus.laplaciansExit,
                    riderStatus.luminositiesExit,
                    riderStatus.facePercentagesExit,
                    riderStatus.auditReal == 2
                            || riderStatus.auditReal == 3,
                    riderStatus.signature,
                    riderStatus.hasMaskExit
                )
            }
            // A rider returns to the board when not left. Ids with an underscore must also now
            // have a non-empty signature.
            if (riderStatus.isLeft.not()) {
                if (!userId.contains('_') || user.signature?.isNotEmpty() == true) {
                    activePassengers.add(userId)
                }
            }
        }
        // 透過當前的綁定關係重建乘客組合
        result.riders?.filterValues { it.bound != 0 }
            ?.toList()
            ?.groupBy { it.second.bound }
            ?.map { it.value.map { pair -> pair.first }.toSet() }
            ?.also(partnersGrouping::addAll)
        // Taken from the recovery data, overwriting whatever transponder the constructor received.
        tripTransponder = result.tripTransponder
    }

    /**
     * Applies the same field-by-field rebuild as the RecoveryTrip overload to survey-status data,
     * with the same signature fallback and audit codes.
     */
    @Synchronized
    private fun onRecovery(context: Context, result: TripHttp.Response.SurveyStatus.RecoveryData) {
        startLocation = RFLocation(Location("passive").apply {
            latitude = result.startLocation[0]
            longitude = result.startLocation[1]
            time = result.startTimeEpoch
        })
        val lastLocation = RFLocationProvider.lastLocation ?: run {
            if (result.currentLocation.size > 1) {
                RFLocation(Location("passive").apply {
                    latitude = result.currentLocation[0]
                    longitude = result.currentLocation[1]
                    time = System.currentTimeMillis()
                })
            } else null
        }
        currentLocation = lastLocation
        distance = result.distance

        RFConstant.isAdHocTrip = result.isAdHocTrip
        Log.d(TAG, "data.isAdHocTrip: ${result.isAdHocTrip}")

        startTime =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(result.startTimeEpoch)

        // As in the other overload, the cached track wins over the route the server sends.
        if (!trackHolder.loadFromCache(trackFile)) {
            trackHolder.onRecovery(result.route)
        }

        result.riders?.forEach { (userId, riderStatus) ->

            val user = RFUser.get(context, userId)

            user.hasMask = riderStatus.hasMaskEntry

            user.name = riderStatus.name
            val signature = user.signature

            if(signature==null)
            {
                Log.d(TAG, "signature is null-------")
                Log.d(TAG, "user.userid : ${user.userId}")
                var userId = user.userId.split("_")
                var signatureFile = File(signatureCacheFile, "${userId[0]}.sig")

                if (signatureFile.exists()) {
                    try {
                        RFLog.d(TAG, "signatureFile exists")
                        val signatureValue =
                            signatureFile.inputStream().bufferedReader().use { it.readLine() }
                        val signatureArray =
                            signatureValue.split(",").map(String::toFloat).toFloatArray()
                        user.signature = signatureArray
                    } catch (e: NumberFormatException) {
                        RFLog.d(TAG, "error : $e")
                    }
                } else {
                    RFLog.d(TAG, "signatureFile does not exists")
                    val temporarySigArray =
                        RFConstant.temporarySignature.split(",").map(String::toFloat).toFloatArray()
                    user.signature = temporarySigArray
                }
            }

            if (riderStatus.signature?.isNotEmpty() == true) {
                user.signature = riderStatus.signature
            }

            partners[userId] = user
            partnersDistance[userId] = riderStatus.distance
            partnersAuditRequire[userId] = riderStatus.auditRequired
            if (riderStatus.audit == 1 || riderStatus.audit == 3) {
                entryAuditRecord[userId] = AuditRecord(
                    riderStatus.realScoresEntry,
                    riderStatus.laplaciansEntry,
                    riderStatus.luminositiesEntry,
                    riderStatus.facePercentagesEntry,
                    riderStatus.auditReal == 1
                            || riderStatus.auditReal == 3,
                    riderStatus.signature,
                    riderStatus.hasMaskEntry
                )
            }
            if (riderStatus.audit == 2 || riderStatus.audit == 3) {
                exitAuditRecord[userId] = AuditRecord(
                    riderStatus.realScoresExit,
                    riderStatus.laplaciansExit,
                    riderStatus.luminositiesExit,
                    riderStatus.facePercentagesExit,
                    riderStatus.auditReal == 2
                            || riderStatus.auditReal == 3,
                    riderStatus.signature,
                    riderStatus.hasMaskExit
                )
            }
            // Same boarding rule: the rider must not have left, and an underscore id needs a
            // signature.
            if (riderStatus.isLeft.not()) {
                if (!userId.contains('_') || user.signature?.isNotEmpty() == true) {
                    activePassengers.add(userId)
                }
            }
        }
        // 透過當前的綁定關係重建乘客組合
        result.riders?.filterValues { it.bound != 0 }
            ?.toList()
            ?.groupBy { it.second.bound }
            ?.map { it.value.map { pair -> pair.first }.toSet() }
            ?.also(partnersGrouping::addAll)
        tripTransponder = result.tripTransponder
    }

    /**
     * Drives the periodic server update. The first call only emits true, without any network work.
     * Later calls run selfUpdateObservable at once, and a failure there becomes false so the loop
     * keeps going.
     */
    fun selfUpdate() {
        val selfUpdateFlow = if (selfUpdateDisposable == null) {
            Observable.just(true)
                .subscribeOn(Schedulers.io()).map(SelfUpdateStartLogger)
        } else {
            selfUpdateObservable()
                .subscribeOn(Schedulers.io())
                .map(SelfUpdateDoneLogger)
                .onErrorReturnItem(false)
        }
        // Cancels the previous round, so only one is live.
        if (!(selfUpdateDisposable == null || selfUpdateDisposable?.isDisposed == true)) {
            selfUpdateDisposable?.dispose()
        }
        var upstream: Disposable? = null
        // Each emission that passes SelfUpdateDelay calls selfUpdate again, and that call starts
        // the next round. The upstream subscription is kept in gcDisposable while it runs, so
        // onDestroy stops the loop, and doFinally takes it out again.
        selfUpdateDisposable = selfUpdateFlow.observeOn(Schedulers.io())
            .flatMap(SelfUpdateDelay)
            .doOnNext { selfUpdate() }
            .doOnSubscribe { upstream = it; gcDisposable.add(it) }
            .doFinally { upstream?.let { gcDisposable.delete(it) } }
            .subscribe(
                SelfUpdateTick,
                SelfUpdateErrorLogger
            )
    }

    /**
     * Writes the GPX and cache files at call time, then merges the trip update and the location
     * update. The result is true only when both replies echo this tripId; any error gives false.
     */
    fun selfUpdateObservable(): Observable<Boolean> {
        Log.d(TAG, "selfUpdateObservable")
        saveGPXFile()
        saveTripCache()
        return RFHttpsProvider.get()
            .updateTripCall(tripId, currentLocation)
            .subscribeOn(Schedulers.io())
            .map { it.tripId == tripId }
            .mergeWith(
                RFHttpsProvider.get()
                    .updateLocationCall(
                        tripId,
                        distance.takeIf {
                            // A distance of 0, NaN or infinity is sent as 0.001 instead.
                            !(it == 0f || it.isNaN() || it.isInfinite())
                        } ?: 0.001f,
                        trackHolder.trackRecord
                    ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map { it.tripId == tripId }
            )
            .reduce { result1, result2 -> result1 && result2 }
            .toObservable()
            .observeOn(Schedulers.io())
            .onErrorReturnItem(false)
    }

    /**
     * Sends the final close request with all rider, audit, grouping and track state, plus the
     * Base64 trip log. Local trip files are deleted only when the request succeeds, and failures
     * go to CloseTripErrorLambda with the same inputs.
     */
    fun closeTripObservable(
        context: Context,
        currentLocation: Location,
        currentAddress: String,
        unknownRiders: Iterable<List<BioIdentityModel>>,
        pendingIncentives: Iterable<RFIncentive.ClaimResult>
    ): Observable<Pair<Boolean, String>> {
        saveTripCache()
        // Stops live location reporting before the close request is sent.
        LanteTixInternal.INSTANCE?.realtimeLocationConcluder?.invoke(tripId)
        // Unknown faces get the same AuditRecord rules as known riders; the signature comes from
        // the first sample that has one.
        val unknowns = unknownRiders.map { list ->
            AuditRecord(
                list.map { it.realness }.toFloatArray(),
                list.map { it.laplacian }.toIntArray(),
                list.map { it.centerLuminosity }.toFloatArray(),
                list.map { it.facePercentage }.toFloatArray(),
                list.count { it.realness > RFConstant.APP_CONFIG.realnessThreshold } >= RFConstant.APP_CONFIG.realnessValidCount,
                list.find { model -> model.signature?.isNotEmpty() == true }?.signature,
                list.run { count { it.hasMask } } > list.run { count { !it.hasMask } }
            )
        }
        Log.d(TAG, "riders: ${partners.values}")
        Log.d(TAG, "unknowns: $unknowns")
        val todayDate = Date()
        // A year_month_day stamp in the device locale, passed along with the tripId when the log
        // is renamed.
        val todayDateFormat = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(todayDate)
        renameTripLog(todayDateFormat, tripId, context)
        val list =
            RFLog.loadSavedTripLog(context).mapTo(arrayListOf()) { S3UploadFile(it, null, "text/plain") }

        // Only the first saved log is attached.
        val base64 = getBase64FromPath(list[0].file.absolutePath)
        return RFHttpsProvider.get().closeTripCall(
            tripId, currentLocation, currentAddress,
            trackHolder.trackRecord, totalOccupancy,
            partners.values, entryAuditRecord, exitAuditRecord,
            partnersAuditRequire, similarityRecord,
            partnersGrouping, partnersDistance,
            unknowns, pendingIncentives,
            RFConstant.APP_CONFIG.sendSignature, base64
        ).observeOn(Schedulers.io())
            .map {
                // This cleanup runs only after the server accepts the close. It removes the whole
                // rf_sig, rf_offline and rf_trips directories, not just this trip's files.
                tripCacheFile.delete()
                RFLog.clearTripLogs(context)
                trackFile.delete()
                File(context.cacheDir, "rf_sig").deleteRecursively()
                File(context.filesDir, "rf_offline").deleteRecursively()
                File(context.filesDir, "rf_trips").deleteRecursively()

                // Incentive claim state is reset for the next trip.
                RFConstant.isIncentiveClaimed = false
                RFConstant.lastClaimedIncentiveId = ""

                RFLog.d(TAG, "closeTripObservable rewardStatus: ${it.rewardStatus}")
                RFLog.d(
                    TAG,
                    "closeTripObservable isRequestCreditPageShown: ${RFConstant.isRequestCreditPageShown}"
                )
                RFLog.d(
                    TAG,
                    "closeTripObservable isRequestCreditPageSubmitted: ${RFConstant.isRequestCreditPageSubmitted}"
                )
                // The result is false when the reward was rejected before the credit page was
                // shown, rejected after it was shown but not submitted, or still pending. Any
                // other status, including rejected after a submission, gives true.
                if (it.rewardStatus == "rejected" && !RFConstant.isRequestCreditPageShown) {
                    Pair(false, RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))
                } else if (it.rewardStatus == "rejected" && RFConstant.isRequestCreditPageShown && !RFConstant.isRequestCreditPageSubmitted) {
                    Pair(false, RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))
                } else if (it.rewardStatus == "pending") {
                    Pair(false, RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))
                } else {
                    Pair(true, RFConstant.LANG.getText("sdk_trip_msg_trip_end_succeed"))
                }

            }.onErrorResumeNext(
                CloseTripErrorLambda(
                    context,
                    this,
                    currentLocation,
                    currentAddress, unknowns, pendingIncentives
                )
            )
    }
}

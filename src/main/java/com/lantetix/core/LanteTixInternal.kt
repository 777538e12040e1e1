/*
 * Implements the SDK facade. It keeps the application context, the user id and the last location,
 * caching each in memory and persisting it through RFPreferenceProvider, and it routes trip,
 * passenger, incentive, language and asset calls to the trip, incentive, HTTP and file providers.
 * initialiseLocalisation has to run first: it fetches the region config, merges incentives and
 * then calls initialiseProviders. initialiseProviders subscribes to the trip and incentive event
 * streams, and tripObserver and incentiveObserver turn those events into calls on every attached
 * LanteTixCallback.Events. The incentivesInRange id set is rewritten by INCENTIVE_IN_RANGE events
 * and read by startTrip and by the not-moving checks. All Rx subscriptions go into one
 * CompositeDisposable, which onDestroy clears after tearing down providers, the face engine and
 * the stored uid and location.
 */
package com.lantetix.core

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.OnBoardingAssetsV2
import com.lantetix.core.entities.RewardAssets
import com.lantetix.core.entities.TipSheet
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CSVObject
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.trip.Incentive
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TrackLog
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.services.holders.RFFileHolder
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.services.providers.TripCtrl
import com.lantetix.core.services.providers.AddPassengerOnErrorLambda
import com.lantetix.core.services.providers.AddPassengerOnNextLambda
import com.lantetix.core.camera.CameraRequest
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.face.FaceEngine
import com.lantetix.core.utils.subDir
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.lang.ref.WeakReference
import java.time.LocalDateTime
import java.util.Vector
import java.util.concurrent.TimeUnit

/**
 * The init block points INSTANCE at each newly built object, so the latest instance wins.
 * onDestroy on any instance sets INSTANCE to null, even if a newer instance was registered after
 * it.
 */
internal class LanteTixInternal(
    context: Context,
    internal val apiKey: String? = null,
    internal val tokenGetter: (() -> Observable<String>)? = null
) : LanteTix {

    // Weak ref to the application context.
    private val _appContext = WeakReference(context.applicationContext)
    /**
     * This is null once the weakly held application context has been collected. Most callers
     * dereference it with !!, so in that state they throw a NullPointerException.
     */
    internal val appContext get() = _appContext.get()
    /**
     * Gives false when the context or its package info is unavailable. initialiseLocalisation uses
     * the result to choose between sending the real package name and sending "sdk".
     */
    private fun isLanteTixApp() = appContext?.applicationInfo?.packageName?.startsWith("com.lantetix") ?: false
    /**
     * The setter persists only non-null values. Assigning null clears the in-memory field, but the
     * next read reloads the saved copy. A location therefore survives a process restart until
     * onDestroy clears it from preferences.
     */
    private var lastLocation: RFLocation? = null
        set(value) {
            value?.also {
                RFPreferenceProvider.saveLocation(appContext!!, it)
            }
            field = value
        }
        get() {
            if (field == null) {
                RFLog.d(TAG, "lastLocation is null")
                field = RFPreferenceProvider.loadLocation(appContext!!)?.let(::RFLocation)
            }
            return field
        }

    /**
     * This is the backing field for uid. It stays null until uid is first read or assigned.
     */
    private var _uid: String? = null
    /**
     * The getter is synchronized; the setter is not. The getter loads from preferences on first
     * access, and its !! throws if nothing has been saved yet, such as before signInAccount.
     * onDestroy clears only the saved copy, so this instance keeps its in-memory value afterwards.
     */
    internal var uid: String
        @Synchronized
        get() {
            if (_uid == null) {
                RFLog.d(TAG, "_uid is null retrieve from sp")
                _uid = RFPreferenceProvider.loadUID(appContext!!)
            }
            return _uid!!
        }
        set(value) {
            RFPreferenceProvider.saveUID(appContext!!, value)
            _uid = value
        }

    /**
     * This is a hot subject, so a subscriber sees only the messages emitted after it subscribes.
     * Messages come solely from updateMessage.
     */
    private val msgOutput = PublishSubject.create<String>()
    /**
     * Maps a download tag such as "splash" or "banner" to a (done, total) progress pair. An entry
     * is removed when its download completes. It is read and written only inside the synchronized
     * updateDownloadProcess.
     */
    private val downloadProcess by lazy { HashMap<String, Pair<Long, Long>>() }
    private val fileHolder by lazy { RFFileHolder(appContext!!) }

    /**
     * Holds the ids of the incentives currently in range. Every read and write synchronizes on the
     * set itself, because the incentive observer rewrites it on an io thread while trip starts
     * read it.
     */
    private val incentivesInRange = HashSet<String>()

    /**
     * Vector makes each add, remove and clear call synchronized. The observers iterate it from io
     * threads.
     */
    private val eventCallbacks = Vector<LanteTixCallback.Events>()

    /**
     * onDestroy clears this container, which disposes every subscription the class has added. The
     * container stays usable afterwards.
     */
    private val gcDisposable by lazy { CompositeDisposable() }

    init {
        // Mark startup time
        RFConstant.startupTime = System.currentTimeMillis()
        RFLog.d(TAG, "sdk ::init")
        // The instance is published before any provider is started. initialiseProviders only runs
        // after initialiseLocalisation completes.
        INSTANCE = this
    }

    /**
     * Callbacks are cleared before providers are torn down, so any event still in flight finds no
     * listener. The context is dereferenced with !!, so this throws if the application context is
     * already gone.
     */
    override fun onDestroy() {
        RFLog.d(TAG, "sdk ::onDestroy")
        INSTANCE = null
        eventCallbacks.clear()
        destroyProviders()
        FaceEngine.close()
        RFPreferenceProvider.clearUID(appContext!!)
        RFPreferenceProvider.clearLocation(appContext!!)
        gcDisposable.clear()
    }

    /**
     * Duplicates are not filtered. Attaching the same callback twice delivers every event to it
     * twice, and one detach removes only one copy. The confirmation runs synchronously on the
     * caller's thread.
     */
    override fun attachEventCallback(callback: LanteTixCallback.Events) {
        eventCallbacks.add(callback)
        callback.onResult(true)
    }

    /**
     * A null argument detaches every callback, not just one.
     */
    override fun detachEventCallback(callback: LanteTixCallback.Events?) {
        if (callback == null) {
            eventCallbacks.clear()
        } else {
            eventCallbacks.remove(callback)
        }
    }

    /**
     * This also reports true while a trip is being created, before currentTrip() exists.
     */
    override fun isTripExist() =
        RFTripProvider.currentTrip() != null || RFTripProvider.STATUS == EventTypes.TRIP_CREATING

    override val tripStatus get() = RFTripProvider.STATUS

    /**
     * Gives 0 when there is no current trip. getIncentiveStatus treats 0 as UNQUALIFY.
     */
    override fun currentOccupancy(): Int = RFTripProvider.currentTrip()?.occupancy ?: 0

    override val auditCandidates: List<Bitmap> get() {
        // Candidates without a profile picture are dropped. The result can therefore be shorter
        // than the candidate list, and it is empty without a trip.
        return RFTripProvider.currentTrip()?.getAuditCandidates(2)?.mapNotNull { it.profilePicture } ?: emptyList()
    }

    override fun startTrip(
        activity: AppCompatActivity,
        vehicle: VehicleInfo,
        location: Location,
        callback: LanteTixCallback.Result<String>,
    ) {
        // Takes the first id from a HashSet, so when several incentives are in range the chosen
        // one follows hash order. The value is null when none are in range or the provider does
        // not know the id.
        val currentIncentive = synchronized(incentivesInRange) { incentivesInRange.firstOrNull() }?.run {
            RFIncentiveProvider.get().getIncentive(this)
        }
        // uid is read here, so it must already be set or saved, or this throws.
        TripCtrl.verifyHOV(activity, uid, vehicle, currentIncentive, RFLocation(location), callback)
    }

    override fun startTripNow(
        activity: AppCompatActivity,
        vehicle: VehicleInfo,
        location: Location,
        callback: LanteTixCallback.Result<String>,
        cameraResult: CaptureResult,
    ) {
        // Picks the incentive the same way startTrip does. The captured camera result is passed
        // through to verifyHOVNew instead of a new capture being started.
        val currentIncentive = synchronized(incentivesInRange) { incentivesInRange.firstOrNull() }?.let {
            RFIncentiveProvider.get().getIncentive(it)
        }
        TripCtrl.verifyHOVNew(
            activity,
            uid,
            vehicle,
            currentIncentive,
            RFLocation(location),
            callback,
            cameraResult
        )
    }


    override fun endTrip(
        activity: AppCompatActivity,
        location: Location,
        callback: LanteTixCallback.Result<Pair<Boolean, String>>,
    ) {
        // The true flag distinguishes a normal end from exitAudit, which passes false for the same
        // close path.
        TripCtrl.closeTrip(activity, location, true, callback)
    }

    @Deprecated("use event message and close trip at inner class")
    override fun terminateTrip(location: Location, callback: LanteTixCallback.Result<Boolean>?) {
        // The result is observed on an io thread, so the callback does not run on the main thread.
        // Only the Boolean half of the close result reaches the callback.
        gcDisposable.add(
            RFTripProvider.closeTrip(
                appContext!!,
                RFLocation(location),
                "",
                RFIncentiveProvider.get().incentivesPreGranted
            )
                .observeOn(Schedulers.io())
                .subscribe({
                    callback?.onResult(it.first)
                }, {
                    callback?.onFailure(it)
                })
        )
    }

    override fun exitAudit(
        activity: AppCompatActivity,
        callback: LanteTixCallback.Result<Pair<Boolean,String>>
    ) {
        // The local copy reads the getter once. That read can reload a location saved by an
        // earlier session.
        val lastLocation = lastLocation
        if (lastLocation == null) {
            // With no location in memory or in preferences, the failure is reported through the
            // callback rather than thrown.
            callback.onFailure(NullPointerException("Location not available"))
        } else {
            TripCtrl.closeTrip(activity, lastLocation, false, callback)
        }
    }

    override fun addPassenger(activity: AppCompatActivity, callback: LanteTixCallback.Result<Boolean>) {
        // The new riders come from a camera capture, added to the current trip.
        val trip = RFTripProvider.currentTrip() ?: return callback.onFailure(NullPointerException("No trip exist"))
        // The timeout is the sum of the two config values; for example, a base of 10 and a factor
        // of 5 give 15.
        CameraRequest.Capture()
            .setMaximumDetect(RFConstant.APP_CONFIG.maxDetectQuantity)
            .setTimeout(RFConstant.APP_CONFIG.cameraTimeoutBase + RFConstant.APP_CONFIG.cameraTimeoutFactor)
            .launch(activity, object : LanteTixCallback.Result<CaptureResult> {
                override fun onResult(result: CaptureResult) {
                    // The work is subscribed on io with no observeOn, so both callback paths run
                    // on an io thread. The Add-lambdas run before the caller's callback.
                    gcDisposable.add(trip.addPassengerObservable(activity, result)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ AddPassengerOnNextLambda(it); callback.onResult(it) },
                            { AddPassengerOnErrorLambda(it); callback.onFailure(it) }))
                }

                override fun onFailure(error: Throwable) = callback.onFailure(error)
            })
    }

    override fun downloadSignatureModel(callback: LanteTixCallback.Process<String>) {
        // Progress is reported as bytes downloaded out of the model's size; the result is the
        // model file's path.
        gcDisposable.add(fileHolder.downloadFacenet()
            .subscribeOn(Schedulers.io())
            .subscribe({ callback.onProcess(it.first, it.second) }, callback::onFailure,
                { callback.onResult(File(appContext!!.filesDir, "facenet_512_quantized.tflite").path) }))
    }

    /**
     * Checks run in order: a null incentive gives null, and zero occupancy gives UNQUALIFY without
     * asking the provider. With no trip, occupancy is 0, so every non-null incentive reports
     * UNQUALIFY.
     */
    override fun getIncentiveStatus(incentive: RFIncentive?): RFIncentive.Status? {
        val currentOccupancy = currentOccupancy()
        return when {
            incentive == null -> null
            currentOccupancy == 0 -> RFIncentive.Status.UNQUALIFY
            else -> RFIncentiveProvider.get().getIncentiveStatus(incentive, currentOccupancy)
        }
    }

    override fun getIncentiveMessage(incentive: RFIncentive?): String? {
        // A null incentive or a null id returns null before the provider is consulted.
        return RFIncentiveProvider.get().getServiceMsg(incentive?.id ?: return null)
    }

    override fun isIncentiveNotified(incentive: RFIncentive?): Boolean {
        // A null incentive counts as not notified.
        return RFIncentiveProvider.get().getIncentiveNotified(incentive ?: return false)
    }

    override fun getIncentiveGranted(): List<RFIncentive> {
        return RFIncentiveProvider.get().incentivesGranted
    }

    override val incentives: List<RFIncentive> get() {
        // toList copies the collection, so later provider updates do not change a list already
        // returned.
        return RFIncentiveProvider.get().getIncentives().toList()
    }

    override fun getIncentiveInRange(location: Location): List<RFIncentive> {
        val currentTrip = RFTripProvider.currentTrip()
        // During a trip, the trip's start location replaces the given location. For a trip started
        // at A and a call made at B, incentives are filtered against A.
        val currentLocation = (currentTrip?.startLocation ?: location)
        return RFIncentiveProvider.get().getIncentivesInRange().filter {
            it.isRestrictionQualified(currentLocation.latitude, currentLocation.longitude)
        }
    }


    override fun initialiseLocalisation(context: Context, latitude: Double, longitude: Double, callback: LanteTixCallback.Result<Boolean>) {
        // initLatLng is a lateinit companion field. signInAccount reads it inside its flatMap, so
        // calling signInAccount first makes that read throw into its error path.
        initLatLng = latitude to longitude
        // The timeout sits before the flatMap, so the 10-second limit covers only the config call.
        // Observable.defer reads initLatLng at subscription time, so a later call that changed it
        // supplies the newer coordinates. Because mergeIncentives never errors, an incentive
        // failure does not stop the providers from starting. Each successful call adds another
        // pair of provider subscriptions.
        gcDisposable.add(
            RFHttpsProvider.get().configAndLocalizationCall(
                if (isLanteTixApp()) context.applicationInfo.packageName else "sdk",
                112, latitude, longitude
            ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(INITIALISE_TIMEOUT, initialiseUnit)
                .flatMap(LocalisationResponseMapper(context, this))
                .ignoreElements()
                .andThen(Observable.defer { mergeIncentives(context, initLatLng.first, initLatLng.second) })
                .subscribe(LocalisationSuccessIgnorer, LocalisationErrorHandler(context, this, latitude, longitude, callback)) {
                    // Providers start, and success is reported, only on completion. A config
                    // failure or timeout goes to LocalisationErrorHandler, which falls back to the
                    // saved config.
                    initialiseProviders(context)
                    callback.onResult(true)
                }
        )
    }

    /**
     * The directory and both CSV files are created if missing, so CSVObject.open always has a file
     * to read. A null region produces the file name "null_lang.csv".
     */
    internal fun loadBaseLanguage(region: String?, context: Context) {
        Log.d(TAG, "offline_login loadBaseLanguage")
        val languageDir = File(context.filesDir, "languages")
        if (!languageDir.exists()) {
            languageDir.mkdir()
        }
        val iso3Language = RFConstant.LOCALE.isO3Language
        val baseFile = File(languageDir, "base_lang.csv")
        if (!baseFile.exists()) {
            baseFile.createNewFile()
        }
        val regionFile = File(languageDir, "${region}_lang.csv")
        if (!regionFile.exists()) {
            regionFile.createNewFile()
        }

        // Reads the column matching the current language, falling back to the default one
        @Suppress("UNCHECKED_CAST")
        fun readLanguage(file: File): Map<String, String> {
            // A file that cannot be opened yields an empty map. The tag match is case-insensitive
            // in both directions, so ISO3 "eng" matches "text_eng_us". Literal backslash-n
            // sequences become real newlines, and null values are dropped before the unchecked
            // cast.
            return CSVObject.open(file)?.let { csv ->
                val langTag = csv.tags.firstOrNull {
                    it.contains(iso3Language, true) || iso3Language.contains(it, true)
                } ?: LANG_DEFAULT_TAG
                csv.toMap(LANG_ID_TAG, String::class.java, langTag, String::class.java)
                    ?.mapValues { it.value?.replace("\\n", "\n") }
                    ?.filterValues { it != null }
            } as? Map<String, String> ?: emptyMap()
        }

        val baseLanguage = readLanguage(baseFile)
        val regionLanguage = readLanguage(regionFile)
        // The region map is applied after the base map.
        RFConstant.LANG.replace(baseLanguage).replace(regionLanguage)
    }

    /**
     * The downloads are skipped when the saved version is current and banners, splash screens and
     * the transponder image are all present; onboarding files are not checked. If the version is
     * current but the banner list is empty, all four downloads run again. The result is a single
     * true on completion.
     */
    internal fun loadOrUpdateImages(
        context: Context,
        region: String,
        version: Float,
        imgAssets: RFRegionConfigHttp.ImageUrls
    ): Observable<Boolean> = Observable.create { emitter ->
        val images = if (RFPreferenceProvider.evaluateAssetsVersion(context, region, version)
            && fileHolder.getBanners(region).isNotEmpty()
            && fileHolder.getSplashScreens(region).isNotEmpty()
            && fileHolder.getTransponder(region) != null
        ) {
            Log.d("loadOrUpdateImages", "images up to date")
            Observable.just(0L to 0L)
        } else {
            Log.d("loadOrUpdateImages", "else update images")
            val splashUrls = imgAssets.getSplashUrls(context)
            val splashOb = fileHolder.downloadSplash(region, splashUrls)
                .subscribeOn(Schedulers.io())
                .map { process ->
                    updateDownloadProcess("splash", process)
                    process
                }
            val bannerUrls = imgAssets.getBannerUrls(context)
            // The banner URL list must have at least two entries. An IndexOutOfBoundsException
            // thrown here, inside Observable.create, is delivered to the subscriber as an error.
            val bannerOb = fileHolder.downloadBanners(region, bannerUrls[0], bannerUrls[1])
                .subscribeOn(Schedulers.io())
                .map { process ->
                    updateDownloadProcess("banner", process)
                    process
                }
            val onBoardings = imgAssets.onBoardings
            val onBoardingOb = fileHolder.downloadOnBoardings(region, onBoardings)
                .subscribeOn(Schedulers.io())
                .map { process ->
                    updateDownloadProcess("on_boarding", process)
                    process
                }
            val transponderPhOb = fileHolder.downloadTransponder(region, imgAssets.transponderImageUrl)
                .subscribeOn(Schedulers.io())
                .map { process ->
                    updateDownloadProcess("transponder", process)
                    process
                }
            // The four downloads run concurrently. The merge completes only after all four
            // complete, and the first error ends it.
            splashOb.mergeWith(bannerOb).mergeWith(onBoardingOb).mergeWith(transponderPhOb)
        }
        val d = images.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ }, {
                emitter.onError(it)
            }, {
                // Each tag is removed on success, which resets the progress message to "Loading"
                // once all four are gone.
                updateDownloadProcess("splash", null)
                updateDownloadProcess("banner", null)
                updateDownloadProcess("on_boarding", null)
                updateDownloadProcess("transponder", null)
                emitter.onNext(true)
                emitter.onComplete()
            })
        gcDisposable.add(d)
    }

    /**
     * Both values are summed across all active tags. For example, splash (50, 100) and banner (25,
     * 100) give 75 / 200 × 100, or "37.50% Downloaded". If every total is 0, the Float division
     * produces NaN. String.format uses the default locale, so the decimal separator can differ.
     */
    @Synchronized
    internal fun updateDownloadProcess(tag: String, process: Pair<Long, Long>?) {
        if (process != null) {
            if (downloadProcess[tag] == null) {
                RFLog.d(javaClass.simpleName, "download start - $tag")
                downloadProcess[tag] = process
            }
            downloadProcess[tag] = process
        } else {
            downloadProcess.remove(tag)
        }
        if (process == null) {
            RFLog.d(javaClass.simpleName, "download complete- $tag")
        }
        val processes = downloadProcess.values.toList()
        val msg = if (processes.isEmpty()) {
            "Loading"
        } else {
            String.format(
                "%.2f%% Downloaded",
                processes.sumOf { it.first }.toFloat() / processes.sumOf { it.second } * 100
            )
        }
        updateMessage(msg)
    }

    /**
     * Synchronizing on the same monitor as updateDownloadProcess keeps onNext calls on the subject
     * serialized, as the Rx contract requires.
     */
    @Synchronized
    private fun updateMessage(msg: String) {
        msgOutput.onNext(msg)
    }

    override fun signInAccount(uid: String, callback: LanteTixCallback.Result<Boolean>?) {
        // The uid is persisted before anything else, so the recovery call below reads the new id.
        this.uid = uid
        // The offline created-trip files are listed once, before the async chain. Files added
        // afterwards are not seen by this sign-in.
        val createdTrips = appContext!!.filesDir.subDir("rf_offline").listFiles { _, name ->
            name.endsWith(".created")
        } ?: emptyArray()
        appContext!!.filesDir.subDir("rf_pendings").listFiles { _, name ->
            name.endsWith(".closingtrip")
        }
        // With a trip already open or being created, sign-in reports success without any recovery.
        if (isTripExist()) {
            callback?.onResult(true)
        } else {
            // Pending closing trips are processed first. The server recovery call and the
            // incentive refresh then run merged. Success, error and every failure inside offline
            // recovery all end in onResult(true), so the caller cannot tell which path ran.
            gcDisposable.add(
                RFWorkerManager.pendingClosingTrip(appContext!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap {
                        val tripOb = RFHttpsProvider.get().recoveryTripCall(this.uid)
                            .subscribeOn(Schedulers.io())
                            .map(LanteTixInternalSignInTripOb(this, createdTrips, callback))
                        tripOb.mergeWith(
                            mergeIncentives(appContext!!, initLatLng.first, initLatLng.second)
                                .subscribeOn(Schedulers.io())
                        ).observeOn(Schedulers.io())
                    }
                    .subscribe({ }, { _ ->
                        val preClaimedFiles = appContext!!.filesDir.subDir("rf_trips").listFiles { _, name ->
                            name.endsWith(".pre_claimed_cache")
                        } ?: emptyArray()
                        val trackFiles = appContext!!.filesDir.subDir("rf_trips").listFiles { _, name ->
                            name.endsWith(".trip_track")
                        } ?: emptyArray()
                        if (createdTrips.isEmpty()) {
                            callback?.onResult(true)
                        } else {
                            val file = createdTrips[0]
                            try {
                                val trip = file.bufferedReader().use { reader ->
                                    GsonProvider.create()
                                        .fromJson(reader, TripHttp.Body.CreateTrip::class.java)
                                }
                                Log.d(TAG, "signInAccount - ####### createTrip name: ${createdTrips[0].name} createTrip - ownerId: ${trip.ownerId}")
                                val incentivesFromFile = if (preClaimedFiles.isNotEmpty()) {
                                    readFromFile(appContext!!, preClaimedFiles[0].name, "rf_trips")
                                } else {
                                    ""
                                }
                                Log.d(TAG, "incentivesFromFile: $incentivesFromFile")
                                val tripLogFromFile = if (trackFiles.isNotEmpty()) {
                                    readFromFile(appContext!!, trackFiles[0].name, "rf_trips")
                                } else {
                                    null
                                }
                                Log.d(TAG, "tripLogFromFile: $tripLogFromFile")
                                val routePoints: List<RoutePoint> = if (!tripLogFromFile.isNullOrEmpty()) {
                                    val tripLog = deserializeTrackJson(tripLogFromFile)
                                    Log.d(TAG, "signInAccount - ####### tripLog name: ${trackFiles[0].name} tripLog -: $tripLog")
                                    convertMapToList(tripLog.trackLog)
                                } else {
                                    ArrayList()
                                }
                                val now = LocalDateTime.now().toString()
                                // The id is the file name before the first dot; for example,
                                // "abc.created" gives "abc".
                                val tempTripId = file.name.substringBefore('.')
                                val riderStatuses = convertRiderEntriesToStatus(trip.riders)
                                // Incentive records come only from a non-empty pre-claimed cache.
                                // The granted flag and the occupancy requirement are taken from
                                // the first incentive, so a cache holding "[]" makes incentives[0]
                                // throw into the catch below.
                                val data = if (preClaimedFiles.isNotEmpty() && incentivesFromFile!!.isNotEmpty()) {
                                    val incentives = deserializeJsonIncentive(incentivesFromFile)
                                    val records = convertIncentivesToIncentiveRecords(incentives)
                                    Log.d(TAG, "signInAccount - ####### preClaimedFileData name: ${preClaimedFiles[0].name} preClaimedFileData - incentives: $records")
                                    // The arguments are positional. The two branches differ only
                                    // in the records, the granted flag and the occupancy
                                    // requirement.
                                    TripHttp.Response.RecoveryTrip.RecoveryData(
                                        trip.region, trip.isAdHocTrip, "open", 0f, trip.vehiclePlate,
                                        routePoints, trip.startLocation, true, 0L, trip.ownerId, now,
                                        records, tempTripId, now, now, now, System.currentTimeMillis(), 0,
                                        trip.startAddress, trip.startLocation, "N", incentives[0].isGranted,
                                        incentives[0].offer.occReq, riderStatuses, ""
                                    )
                                } else {
                                    Log.d(TAG, "signInAccount - preClaimedCache does not exists")
                                    TripHttp.Response.RecoveryTrip.RecoveryData(
                                        trip.region, trip.isAdHocTrip, "open", 0f, trip.vehiclePlate,
                                        routePoints, trip.startLocation, true, 0L, trip.ownerId, now,
                                        null, tempTripId, now, now, now, System.currentTimeMillis(), 0,
                                        trip.startAddress, trip.startLocation, "N", false, 0, riderStatuses, ""
                                    )
                                }
                                Log.d(TAG, "signInAccount - pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId")
                                RFLog.d(TAG, "pendingCreatingTrip file: ${file.name} tempTripId: $tempTripId")
                                // The trip provider is restored before the incentive provider, and
                                // both use the same temporary trip id and records.
                                RFTripProvider.fromRecovery(appContext!!, data)
                                RFIncentiveProvider.fromRecovery(data.tripId, data.records)
                                callback?.onResult(true)
                            } catch (e: Throwable) {
                                callback?.onResult(true)
                            }
                        }
                    }, {
                        callback?.onResult(true)
                    })
            )
        }
    }

    override fun updateLocation(location: Location, callback: LanteTixCallback.Result<Boolean>?) {
        try {
            // The new RFLocation is built from the previous location and the update. Assigning it
            // persists it through the setter.
            lastLocation = RFLocation(lastLocation, location)
            val incentiveProvider = RFIncentiveProvider.get()
            // Without a context this returns without calling the callback, even though the
            // location is already saved.
            val context = appContext ?: return
            // The incentive provider sees the location before the current trip does.
            incentiveProvider.onLocationUpdate(context, lastLocation!!)
            RFTripProvider.currentTrip()?.updateLocation(lastLocation!!)
            callback?.onResult(true)
        } catch (e: Throwable) {
            callback?.onFailure(e)
        }
    }

    internal fun mergeLanguage(
        context: Context,
        region: String,
        version: Float,
        baseLanguageUrl: String,
        regionLanguageUrl: String
    ): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val languageDir = context.filesDir.subDir("languages")
        val baseFile = File(languageDir, "base_lang.csv")
        if (!baseFile.exists()) {
            baseFile.createNewFile()
        }
        val regionFile = File(languageDir, "${region}_lang.csv")
        if (!regionFile.exists()) {
            regionFile.createNewFile()
        }
        // The download is skipped when the version is current and the base file is non-empty; the
        // region file may still be empty. Both the skip path and the download path pass through
        // the map below, so the languages are always reloaded into LANG.
        if (RFPreferenceProvider.evaluateLanguageVersion(context, region, version) && baseFile.length() > 0L) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        // Both files download concurrently. The first error fails the whole observable.
        val d = RFHttpsProvider.get().downloadCallObservable(baseLanguageUrl, baseFile)
            .subscribeOn(Schedulers.io())
            .mergeWith(
                RFHttpsProvider.get().downloadCallObservable(regionLanguageUrl, regionFile)
                    .subscribeOn(Schedulers.io())
            )
            .observeOn(Schedulers.io())
            .subscribe({ }, {
                emitter.onError(it)
            }, {
                emitter.onNext(true)
                emitter.onComplete()
            })
        gcDisposable.add(d)
    }.observeOn(Schedulers.io())
        .map {
            loadBaseLanguage(region, context)
            it
        }

    /**
     * Errors become false, so callers chaining this observable never fail because of incentives.
     */
    private fun mergeIncentives(context: Context, latitude: Double, longitude: Double): Observable<Boolean> {
        return RFIncentiveProvider.get().getIncentivesObservable(context, latitude, longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { true }
            .onErrorReturnItem(false)
    }

    private fun mergeTipSheet(
        context: Context,
        region: String,
        version: Float,
        urls: RFRegionConfigHttp.TipSheetUrls
    ): Observable<Boolean> {
        // A current version returns true without any network work.
        return if (RFPreferenceProvider.evaluateTipSheetVersion(context, region, version)) {
            Observable.just(true)
        } else {
            TipSheet.saveObservable(context, urls)
        }
    }

    internal fun mergeV2TipSheet(
        context: Context,
        region: String,
        version: Float,
        urls: List<RFRegionConfigHttp.TipSheetV2List>
    ): Observable<Boolean> {
        // This uses the same tip-sheet version check as mergeTipSheet, so a current version skips
        // both sheet formats.
        return if (RFPreferenceProvider.evaluateTipSheetVersion(context, region, version)) {
            Observable.just(true)
        } else {
            TipSheetV2.saveObservable(context, urls)
        }
    }

    internal fun mergeOnBoardingAssetsV2(
        context: Context,
        region: String,
        version: Float,
        urls: List<RFRegionConfigHttp.OnBoardingAssets>
    ): Observable<Boolean> {
        // A current onboarding version short-circuits before any download.
        if (RFPreferenceProvider.evaluateOnBoardingAssetsVersion(context, region, version)) {
            return Observable.just(true)
        }
        return OnBoardingAssetsV2.saveObservable(context, urls)
    }

    internal fun mergeRewardAssets(
        context: Context,
        region: String,
        version: Float,
        urls: RFRegionConfigHttp.RewardAssetsUrls
    ): Observable<Boolean> {
        System.currentTimeMillis()
        // A current reward-image version returns true immediately; otherwise RewardAssets saves
        // from the given URLs.
        return if (RFPreferenceProvider.evaluateRewardAssetsImageVersion(context, region, version)) {
            Observable.just(true)
        } else {
            RewardAssets.saveObservable(context, urls)
        }
    }

    internal fun initialiseProviders(context: Context) {
        // retry with an always-true predicate resubscribes on every upstream error, so the stream
        // keeps running. The try/catch per event keeps one failing callback from ending the
        // subscription.
        gcDisposable.add(
            RFTripProvider.subscribe().subscribeOn(Schedulers.io())
                .retry { _: Throwable -> true }
                .observeOn(Schedulers.io())
                .subscribe({ event ->
                    try {
                        tripObserver(event)
                    } catch (e: Throwable) {
                        RFLog.e("tripDisposable", "onNext()", e)
                    }
                }, {
                    RFLog.e("tripDisposable", "onError()", it)
                })
        )
        // The incentive stream is handled the same way as the trip stream. The context is captured
        // here for later claims.
        gcDisposable.add(
            RFIncentiveProvider.get().toObservable().subscribeOn(Schedulers.io())
                .retry { _: Throwable -> true }
                .observeOn(Schedulers.io())
                .subscribe({ event ->
                    try {
                        incentiveObserver(event, context)
                    } catch (e: Throwable) {
                        RFLog.e("incentiveDisposable", "onNext()", e)
                    }
                }, {
                    RFLog.e("incentiveDisposable", "onError()", it)
                })
        )
    }

    private fun destroyProviders() {
        RFIncentiveProvider.close()
        RFTripProvider.clear()
    }

    /**
     * Runs on an io thread for every incentive event. Callbacks are therefore invoked off the main
     * thread.
     */
    private fun incentiveObserver(event: EmitableEvent, context: Context) {
        with(event) {
            when (type) {
                EventTypes.INCENTIVE_IN_RANGE -> {
                    @Suppress("UNCHECKED_CAST")
                    val incentives = value as List<RFIncentive>

                    // The set is copied under the lock, so the diff below works on a stable
                    // snapshot.
                    val previousEnteredList = synchronized(incentivesInRange) { incentivesInRange.toHashSet() }
                    val newEnteredList = value.map { it.id }.toHashSet()

                    // For example, previous {a, b} and new {b, c} give added {c} and removed {a},
                    // producing one enter event and one exit event.
                    val addedIds = newEnteredList - previousEnteredList
                    val removedIds = previousEnteredList - newEnteredList

                    synchronized(incentivesInRange) {
                        incentivesInRange.clear()
                        // The set is replaced wholesale, and null ids are left out of it.
                        incentivesInRange.addAll(newEnteredList.filterNotNull())
                    }

                    addedIds.forEach { id ->
                        RFTripProvider.currentTrip()?.onEvent("enter_reward_trigger_polygon", id)
                    }

                    removedIds.forEach { id ->
                        RFTripProvider.currentTrip()?.onEvent("exit_reward_trigger_polygon", id)
                    }

                    val firstIncentive = incentives.firstOrNull()

                    // Callbacks get the full in-range list before any claim or auto-close is
                    // attempted.
                    eventCallbacks.forEach { cb ->
                        cb.incentiveInRange(incentives)
                    }

                    firstIncentive?.let {
                        Log.d(this@LanteTixInternal.javaClass.simpleName, "incentiveObserver: incentive.size: ${incentives.size} incentive: ${it.name}(${it.id}) ")
                        RFLog.d(this@LanteTixInternal.javaClass.simpleName, "incentiveObserver: incentive.size: ${incentives.size} incentive: ${it.name}(${it.id}) ")
                    }
                    // Only the first incentive is considered. It is claimed only with occupancy
                    // above 0 and a trip start location that passes its restriction. A successful
                    // claim returns early, skipping the auto-close check. The claim dereferences
                    // lastLocation with !!.
                    firstIncentive?.also { incentive ->
                        if ((RFTripProvider.currentTrip()?.occupancy ?: 0) > 0) {
                            // STARTS CLAIM HERE
                            RFTripProvider.currentTrip()?.startLocation?.also {
                                if (incentive.isRestrictionQualified(it.latitude, it.longitude)) {
                                    RFLog.d(this@LanteTixInternal.javaClass.simpleName, "incentive: ${incentive.name}(${incentive.id}) start claim")
                                    RFIncentiveProvider.get()
                                        .claimIncentive(incentive, RFTripProvider.currentTrip()!!, lastLocation!!, context, 0)
                                    return
                                }
                            }
                        }
                    }

                    // Auto-close needs all of these: no incentive in range, the config flag set, a
                    // trip started by "polygon" and an empty audit-candidate list. With no
                    // lastLocation, the elvis return below exits without closing.
                    if (firstIncentive == null && RFConstant.APP_CONFIG.noAuditAutoClose
                        && RFTripProvider.currentTrip()?.startType == "polygon"
                    ) {
                        val candidates = RFTripProvider.currentTrip()?.getAuditCandidates(2)
                        if (candidates?.isEmpty() == true) {
                            gcDisposable.add(
                                RFTripProvider.closeTrip(
                                    appContext!!,
                                    lastLocation ?: return,
                                    "x",
                                    RFIncentiveProvider.get().incentivesPreGranted
                                ).subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .subscribe({
                                        eventCallbacks.forEach {
                                            it.tripAutoClosed()
                                        }
                                    }, { err ->
                                        RFLog.e(this@LanteTixInternal.javaClass.simpleName, "Trip Auto Close", err)
                                    })
                            )
                        }
                    }
                }
                EventTypes.INCENTIVE_TRIGGERED -> {
                    // The trip refreshes itself before the status is computed. The status uses the
                    // trip start location, or lastLocation when there is no trip, and occupancy 0
                    // when there is no trip.
                    val incentive = value as RFIncentive
                    RFTripProvider.currentTrip()?.selfUpdate()
                    val statusCode = RFIncentiveProvider.get().getIncentiveStatus(
                        incentive,
                        RFTripProvider.currentTrip()?.occupancy ?: 0,
                        RFTripProvider.currentTrip()?.startLocation ?: lastLocation
                    )

                    eventCallbacks.forEach {
                        it.incentiveTriggered(incentive, statusCode)
                    }
                }
                EventTypes.INCENTIVE_UPDATE -> {
                    eventCallbacks.forEach {
                        it.incentiveUpdated()
                    }
                }
                EventTypes.INCENTIVE_NOTIFY -> {
                    @Suppress("UNCHECKED_CAST")
                    val data = (value as Pair<RFIncentive, String>)

                    eventCallbacks.forEach {
                        it.incentiveNotify(data.first, data.second)
                    }
                }
                else -> {
                    // No action on other events
                }
            }
        }
    }

    /**
     * Trip events are forwarded to every callback on an io thread. Started and recovered trips
     * also force an incentive refresh, and a terminated trip clears the incentive provider.
     */
    private fun tripObserver(event: EmitableEvent) {
        with(event) {
            when (type) {
                EventTypes.TRIP_ON_GOING -> {
                    eventCallbacks.forEach {
                        it.tripStarted()
                    }
                    RFIncentiveProvider.get().refresh(appContext!!, true)
                }
                EventTypes.TRIP_RECOVERED -> {
                    eventCallbacks.forEach {
                        it.tripRecovered()
                    }
                    RFIncentiveProvider.get().refresh(appContext!!, true)
                }
                EventTypes.TRIP_TERMINATED -> {
                    eventCallbacks.forEach {
                        it.tripTerminated()
                    }
                    RFIncentiveProvider.clear()
                }
                EventTypes.TRIP_AUTO_CLOSE -> {
                    eventCallbacks.forEach {
                        it.tripAutoClosed()
                    }
                }
                EventTypes.TRIP_NOT_MOVING -> {
                    // The not-moving notice is suppressed while any in-range incentive has
                    // TYPE_HOV. Ids the provider no longer knows map to null and do not suppress
                    // it.
                    if (synchronized(incentivesInRange) { incentivesInRange.toList() }.map {
                            RFIncentiveProvider.get().getIncentive(it)
                        }.any { it?.type == RFIncentive.TYPE_HOV }) return
                    eventCallbacks.forEach {
                        it.tripNotMoving()
                    }
                }
                EventTypes.TRIP_NOT_MOVING_AD_HOC -> {
                    // Uses the same TYPE_HOV suppression as TRIP_NOT_MOVING, applied to the ad hoc
                    // variant.
                    if (synchronized(incentivesInRange) { incentivesInRange.toList() }.map {
                            RFIncentiveProvider.get().getIncentive(it)
                        }.any { it?.type == RFIncentive.TYPE_HOV }) return
                    eventCallbacks.forEach {
                        it.tripNotMovingAdHoc()
                    }
                }
                EventTypes.TRIP_MOVING_AD_HOC -> {
                    // Uses the same suppression rule again, here for the ad hoc moving notice.
                    if (synchronized(incentivesInRange) { incentivesInRange.toList() }.map {
                            RFIncentiveProvider.get().getIncentive(it)
                        }.any { it?.type == RFIncentive.TYPE_HOV }) return
                    eventCallbacks.forEach {
                        it.tripMovingAdHoc()
                    }
                }
                EventTypes.TRIP_OCC_UPDATE -> {
                    eventCallbacks.forEach {
                        // Occupancy is read from the current trip at delivery time, not from the
                        // event payload.
                        it.tripOccupancyChanged(RFTripProvider.currentTrip()?.occupancy ?: 0)
                    }
                }
                else -> {
                    // No action on other events
                }
            }
        }
    }

    fun deserializeJsonIncentive(jsonString: String): List<Incentive> {
        val gson = Gson()
        // Gson returns null for empty input, which would make toList throw. signInAccount passes
        // only non-empty text here.
        val incentiveArray = gson.fromJson(jsonString, Array<Incentive>::class.java)
        return incentiveArray.toList()
    }

    fun deserializeJson(jsonString: String): List<TripHttp.IncentiveRecord> {
        val gson = Gson()
        val incentiveArray = gson.fromJson(jsonString, Array<TripHttp.IncentiveRecord>::class.java)
        return incentiveArray.toList()
    }

    fun deserializeTrackJson(jsonString: String): TrackLog {
        val gson = Gson()
        // Parses a whole TrackLog object. signInAccount passes its trackLog map to
        // convertMapToList.
        val incentiveArray = gson.fromJson(jsonString, TrackLog::class.java)

        return incentiveArray
    }

    /**
     * Returns null when the file is missing or the read fails; read errors are only printed.
     * readText reads the whole file as UTF-8.
     */
    fun readFromFile(context: Context, fileName: String, subDir: String): String? {
        val subDirectory = context.filesDir.subDir(subDir)
        // Construct the file path
        val file = File(subDirectory, fileName)

        var fileContent: String? = null

        // Check if the file exists
        if (file.exists()) {
            Log.d("LanteTixInternal", "readFromFile: file exists")
            try {
                Log.d("LanteTixInternal", "readFromFile: try")

                // Read the file content
                fileContent = file.readText()
            } catch (e: Exception) {
                Log.d("LanteTixInternal", "readFromFile: catch")

                e.printStackTrace() // Handle file read errors
            }
        } else {
            Log.d("LanteTixInternal", "readFromFile: file does not exists")

            // File does not exist
        }

        return fileContent
    }

    fun convertRiderEntriesToStatus(
        riders: Map<String, TripHttp.Body.RiderEntry>?
    ): HashMap<String, TripHttp.RiderStatus>? {
        // A null map gives null. A missing name becomes "", and a missing auditReal becomes 0. The
        // fields the entry lacks are fixed defaults, and the input keys are kept unchanged.
        return riders?.mapValues { (_, entry) ->
            TripHttp.RiderStatus(
                entry.userId,
                entry.name ?: "",
                entry.bound,
                entry.audit,
                entry.auditReal ?: 0,
                0,
                0f,
                entry.realScores,
                entry.laplacians,
                entry.luminosities,
                entry.facePercentages,
                entry.hasMask,
                null,
                null,
                null,
                null,
                false,
                null,
                entry.signature,
                entry.isLeft
            )
        }?.toMutableMap()?.let { HashMap(it) }
    }

    fun convertMapToList(routePointsMap: Map<String, RoutePoint>): List<RoutePoint> {
        // Point order follows the map's iteration order; nothing here sorts by key or time.
        return routePointsMap.values.toList()
    }

    fun convertIncentivesToIncentiveRecords(incentives: List<Incentive>): List<TripHttp.IncentiveRecord> {
        // incentiveId fills two positions of each record, and the last two positions are fixed at
        // null and 0.
        return incentives.map { incentive ->
            TripHttp.IncentiveRecord(
                incentive.incentiveId,
                incentive.incentiveName,
                incentive.offer.id,
                incentive.time,
                incentive.serverMsg,
                incentive.incentiveId,
                null,
                0
            )
        }
    }

    /**
     * INSTANCE and initLatLng are shared through the companion, not held per instance. initLatLng
     * stays uninitialised until initialiseLocalisation runs.
     */
    companion object {
        private const val TAG = "LanteTixInternal"
        /**
         * Read together with initialiseUnit, this gives a 10-second limit on the config call.
         */
        private const val INITIALISE_TIMEOUT = 10L // s
        private val initialiseUnit: TimeUnit
            get() = TimeUnit.SECONDS
        /**
         * The first tag names the CSV key column. The second is the fallback column used when no
         * tag matches the locale.
         */
        private const val LANG_ID_TAG = "id_android"
        private const val LANG_DEFAULT_TAG = "text_eng_us"

        lateinit var initLatLng: Pair<Double, Double>
        internal var INSTANCE: LanteTixInternal? = null
    }

    internal var realtimeLocationUpdater: ((String, Double, Double, Float, Float, Float, Int) -> Unit)? = null
    internal var realtimeLocationConcluder: ((String) -> Unit)? = null
    /**
     * Stores both functions for later use. Calling this again overwrites the previous pair, and
     * nothing here invokes them.
     */
    override fun attachRealtimeLocationUpdater(
        updater: (String, Double, Double, Float, Float, Float, Int) -> Unit,
        concluder: (String) -> Unit
    ) {
        realtimeLocationUpdater = updater
        realtimeLocationConcluder = concluder
    }
}

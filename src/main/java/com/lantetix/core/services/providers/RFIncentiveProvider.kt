/*
 * Keeps one shared provider that fetches incentives near the user's position, caches them on disk,
 * tracks which are in range, works out each incentive's claim status and claims offers from the
 * server, falling back to offline grants. Location updates enter through onLocationUpdate, which
 * stores the position, refetches when the user has moved far enough or nothing is loaded,
 * recomputes the in-range set, and emits notify events for granted incentives whose message
 * polygon contains the position. The claim state lives in pendingOffers, claimedOffers and
 * preClaimedOffers, and the status, grant and message queries all read it. Results go out through
 * emit with EventTypes, and the companion's clear and close reset or drop the singleton.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixInternal
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.geograph.RFGeoPoint
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentive.Status
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile
import com.lantetix.core.utils.toGeoPoint

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * RFIncentiveProvider is responsible for managing the lifecycle of incentives, including retrieving, claiming, and recovering incentives during trips.
 */
internal class RFIncentiveProvider private constructor() : EmitableClass() {

    /**
     * Holds the subscriptions for fetches, range passes and notify passes, so that onDestroy can
     * dispose any that are still running.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Lets only one fetch-and-range pass run at a time; pushLocationChange sets it and the pass
     * resets it when it completes or fails.
     */
    private var isLocationUpdating = false

    /**
     * Latest location received; retrieveIncentives(context) does nothing until one has arrived.
     */
    private var lastLocation: RFLocation? = null
    internal var lastInRangeLocation: RFLocation? = null
    internal var lastOutRangeLocation: RFLocation? = null
    /**
     * Position of the last server fetch; each new location is measured against it using
     * REFETCH_DISTANCE.
     */
    private var lastRetrivingLocation: RFLocation? = null

    /**
     * Keyed by incentive id and merged across fetches. Fetches and cache loads write it on io
     * threads while location updates read it, so it is concurrent.
     */
    internal val incentives = ConcurrentHashMap<String, RFIncentive>()
    /**
     * Maps an incentive id to the message sent with its INCENTIVE_NOTIFY event. An entry stops
     * repeat notifications and, for parking incentives, decides between ELIGIBLE and GRANTED in
     * getIncentiveStatus.
     */
    internal val notified = HashMap<String, String>()

    internal val inRange = ConcurrentHashMap<String, Float>()
    /**
     * Ids found in range by the last range pass; updateInRanges compares each new result with it
     * as a set and emits only when it changes.
     */
    private val inRangeLast = HashSet<String>()
    internal val outRange = ConcurrentHashMap<String, Float>()
    /**
     * Lets only one notify pass run at a time; it is reset when the pass completes or fails.
     */
    private var isOnNotify = false

    /**
     * Offer ids whose server claim is still in flight. Any match makes the incentive PENDING and
     * blocks new claims for it.
     */
    private val pendingOffers = HashSet<String>()
    /**
     * Maps an offer id to a server result, a local rejection or a recovered grant;
     * getIncentiveStatus and the grant queries read it.
     */
    private val claimedOffers = HashMap<String, RFIncentive.ClaimResult>()
    /**
     * Maps an offer id to an offline grant made when a server claim failed; it is saved to the
     * trip's pre_claimed_cache file and reloaded on recovery.
     */
    private val preClaimedOffers = HashMap<String, RFIncentive.ClaimResult>()
    internal val gantryDistanceTimeMap = java.util.LinkedHashMap<Float, String>()
    internal var gantryMarkedList = listOf("")

    /**
     * Cleanup resources and dispose of disposables when the provider is destroyed.
     *
     * @return Unit
     */
    override fun onDestroy() {
        // clear disposes every running subscription but leaves the composite usable.
        gcDisposable.clear()
        super.onDestroy()
    }

    /**
     * Handles location updates and attempts to notify applicable incentives based on the new location.
     *
     * @param context The application context
     * @param location The updated location of the user
     * @return Unit
     */
    @Synchronized
    fun onLocationUpdate(context: Context,location: RFLocation) {
        // The position is stored first so that a later retrieveIncentives(context) call can use
        // it.
        lastLocation = location
        pushLocationChange(context, location)
        // Notification runs for every location, including fixes that pushLocationChange rejects
        // for accuracy, and checks only the incentives already loaded.
        tryNotifyIncentive(location)
    }

    fun getIncentive(id: String): RFIncentive? = incentives[id]

    /**
     * Get all incentives stored in the incentives map.
     *
     * @return Set<RFIncentive>
     */
    fun getIncentives(): Set<RFIncentive> = incentives.values.toHashSet()

    /**
     * Get the status of a specific incentive based on the current occupancy and optional start location.
     *
     * @param incentive The incentive object to check the status for
     * @param occupancy The current occupancy of the user
     * @param startLocation Optional parameter for the user's start location, used for qualifying restrictions
     * @return RFIncentive.Status
     */
    fun getIncentiveStatus(incentive: RFIncentive, occupancy: Int, startLocation: RFLocation? = null): RFIncentive.Status {
        // A claim in flight for any offer outranks every other status.
        val isPendingClaim = incentive.offers.any { pendingOffers.contains(it.id) }
        if (isPendingClaim) {
            return RFIncentive.Status.PENDING
        }
        // Holds one isGranted flag per offer that has a result, so an empty list means no claim
        // has been recorded; for example, offers A and B with only A rejected give [false].
        val isGranted = incentive.offers.mapNotNull { claimedOffers[it.id]?.isGranted }
        val isGrantedPre = incentive.offers.mapNotNull { preClaimedOffers[it.id]?.isGranted }
        if (isGranted.any { it }) {
            // A granted parking incentive stays ELIGIBLE until it has been notified, and becomes
            // GRANTED after that.
            return if (incentive.type == RFIncentive.TYPE_PARKING && !notified.containsKey(incentive.id))
                RFIncentive.Status.ELIGIBLE
            else
                Status.GRANTED
        }
        if (isGrantedPre.any { it }) {
            return if (incentive.type == RFIncentive.TYPE_PARKING && !notified.containsKey(incentive.id))
                RFIncentive.Status.ELIGIBLE
            else
                Status.GRANTED
        }
        // With no recorded results, eligibility depends only on occupancy. With offers needing 2
        // and 3, occupancy 2 gives ELIGIBLE unless the start location fails the restriction check,
        // and occupancy 1 gives UNQUALIFY.
        if (isGranted.isEmpty() && isGrantedPre.isEmpty()) {
            val hasOccReqMet = incentive.offers.any { it.occReq <= occupancy }
            if (hasOccReqMet) {
                if (startLocation != null &&
                    !incentive.isRestrictionQualified(startLocation.latitude, startLocation.longitude)
                ) {
                    return Status.UNQUALIFY
                }
                return Status.ELIGIBLE
            }
            return Status.UNQUALIFY
        }
        if (isGranted.any { it }) {
            return if (incentive.type == RFIncentive.TYPE_PARKING && !notified.containsKey(incentive.id))
                RFIncentive.Status.ELIGIBLE
            else
                Status.GRANTED
        }
        if (isGrantedPre.any { it }) {
            return if (incentive.type == RFIncentive.TYPE_PARKING && !notified.containsKey(incentive.id))
                RFIncentive.Status.ELIGIBLE
            else
                Status.GRANTED
        }
        // Reached when results exist but none is granted; for example, [false] gives REJECTED.
        return Status.REJECTED
    }

    fun getIncentiveTriggerPoint(incentive: RFIncentive): RFGeoPoint? {
        // Reads only claimedOffers, not offline grants, and returns the trigger point of the first
        // offer, in offer order, that has one.
        return incentive.offers.mapNotNull { claimedOffers[it.id]?.triggerPoint }.firstOrNull()
    }

    /**
     * Reflects the last range pass, not the current position.
     */
    fun getIncentivesInRange(): List<RFIncentive> =
        incentives.filterKeys { inRangeLast.contains(it) }.values.toList()

    /**
     * Get all incentives in the provider.
     *
     * @return List<RFIncentive>
     */
    fun getAllIncentives(): List<RFIncentive> = incentives.values.toList()

    /**
     * Check if an incentive has been notified to the user.
     *
     * @param incentive The incentive object to check
     * @return Boolean indicating if the incentive has been notified
     */
    fun getIncentiveNotified(incentive: RFIncentive): Boolean = notified[incentive.id] != null

    /**
     * Get the list of incentives that have been pre-granted to the user.
     *
     * @return List<RFIncentive.ClaimResult>
     */
    val incentivesPreGranted: List<RFIncentive.ClaimResult>
        get() = preClaimedOffers.values.filter { it.isGranted }

    /**
     * Get the list of incentives that have been granted to the user.
     *
     * @return List<RFIncentive>
     */
    val incentivesGranted: List<RFIncentive> get() {
        // An incentive counts as granted when any one of its offers is granted, either by the
        // server or offline.
        val awardedIds = claimedOffers.filterValues { it.isGranted }.keys
        val preAwardedIds = preClaimedOffers.filterValues { it.isGranted }.keys

        return incentives.values.filter { incentive ->
            incentive.offers.any { awardedIds.contains(it.id) || preAwardedIds.contains(it.id) }
        }
    }

    /**
     * Get all the offers that have been granted to the user.
     *
     * @return List<RFIncentive.Offer>
     */
    val offerGranted: List<RFIncentive.Offer> get() {
        val awardedOfferIds = claimedOffers.filterValues { it.isGranted }.keys
        val preAwardedIds = preClaimedOffers.filterValues { it.isGranted }.keys
        return incentives.values.flatMap { it.offers }.filter {
                    awardedOfferIds.contains(it.id) || preClaimedOffers.containsKey(it.id) 
        }
    }

    /**
     * Get the server message for a specific incentive by its ID.
     *
     * @param incentiveId The ID of the incentive to get the server message for
     * @return String?
     */
    fun getServiceMsg(incentiveId: String): String? {
        val incentive = incentives[incentiveId] ?: return null
        // For each offer, the server or local result's message wins over the offline one, and the
        // first offer with either wins. The result is null for an unknown id or when no offer has
        // a result.
        return incentive.offers.mapNotNull { claimedOffers[it.id]?.serverMsg ?: preClaimedOffers[it.id]?.serverMsg }.firstOrNull()
    }

    fun retrieveIncentives(context: Context) {
        // Does nothing until the first location has arrived.
        lastLocation ?: return
        lastLocation?.apply {
            // Forced fetch that ignores distance; success and error handlers are empty, so
            // failures are dropped here.
            val disposable = retrieveIncentives(context, this, true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
            gcDisposable.add(disposable)
        }
    }

    /**
     * Refreshes the incentive data by removing non-granted claimed and pre-claimed offers and retrieving incentives again.
     *
     * @param context The application context required for various operations.
     * @return Unit
     */
    fun refresh(context: Context, forceDownload: Boolean = false) {
        // Only results that are not granted are dropped, so rejected incentives can be claimed
        // again while grants stay.
        val nonGrantedIds = claimedOffers.filterValues { !it.isGranted }.keys
        nonGrantedIds.forEach { claimedOffers.remove(it) }

        val nonGrantedPreIds = preClaimedOffers.filterValues { !it.isGranted }.keys
        nonGrantedPreIds.forEach { preClaimedOffers.remove(it) }
        // Starts a forced fetch from the last location.
        retrieveIncentives(context)
    }

    fun claimIncentive(
        incentive: RFIncentive,
        currentTrip: RFTripProvider,
        location: RFLocation,
        context: Context,
        claimMethod: Int,
    ) {
        RFLog.d(TAG, "claimIncentive_-_")
        // Any offer that is in flight, or granted online or offline, blocks a new claim for the
        // whole incentive.
        val isPendingClaim = incentive.offers.any { pendingOffers.contains(it.id) }
        val isGranted = incentive.offers.any {
            claimedOffers[it.id]?.isGranted == true || preClaimedOffers[it.id]?.isGranted == true
        }
        if (isPendingClaim || isGranted) return
        // Repeated claims are ignored when they target the last claimed incentive or come within
        // 4000 ms of the last claim. Both values live in RFConstant; the claim observers set them.
        if (incentive.id == RFConstant.lastClaimedIncentiveId) return
        if (System.currentTimeMillis() - RFConstant.lastClaimIncentiveTime < 4000) return
        val offlineFiles = context.filesDir?.subDir("rf_offline")?.listFiles { _, name -> name.endsWith(".created") }
        val hasNetwork = RFNetworkHolder(context).isConnected()
        if (hasNetwork == true && LanteTix.get().isTripExist()) {
            // A trip id starting with "temp" has not been created on the server yet
            val isTempTrip = RFTripProvider.currentTrip()?.tripId?.startsWith("temp") ?: true
            if (isTempTrip) {
                // The server trip is created first; its boolean result goes to
                // ClaimBooleanObserver, which receives everything needed to claim.
                RFWorkerManager
                    .pendingCreatingTrip(context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ClaimBooleanObserver(context, this, incentive, currentTrip, location, claimMethod))
            } else {
                claimIncentiveObservable(incentive, currentTrip, location, claimMethod)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(ClaimResultObserver(incentive, this))
            }
        } else {
            RFLog.d(TAG, "else claimIncentiveObservable ..")
            // Without network or an active trip the claim is sent straight away;
            // claimIncentiveObservable turns a failed call into an offline grant or a network
            // rejection.
            claimIncentiveObservable(incentive, currentTrip, location, claimMethod)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(ClaimResultObserver(incentive, this))
        }
    }

    private fun savePolygonDataToInternalStorage(context: Context, polygonData: List<List<LatLng>>): Boolean {
        // Writes every polygon as pretty-printed JSON to polygon_data.json in filesDir, replacing
        // the file; returns false if writing fails.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonString = gson.toJson(polygonData)
        val file = File(context.filesDir, "polygon_data.json")

        return try {
            FileWriter(file).use { writer ->
                writer.write(jsonString)
            }
            Log.d(TAG, "Polygon data saved to internal storage: $file")
            true
        } catch (e: Exception) {
            RFLog.e(TAG, "Error saving polygon data", e)
            false
        }
    }

    private fun readPolygonDataFromStorage(context: Context): Observable<List<List<LatLng>>> {
        // Runs on io when subscribed and delivers on the main thread. A missing or unreadable file
        // gives an empty list, so subscribers never get an error from it.
        return Observable.fromCallable {
            val file = File(context.filesDir, "polygon_data.json")
            if (file.exists()) {
                try {
                    val gson = Gson()
                    val reader = BufferedReader(FileReader(file))
                    val type = object : TypeToken<List<List<LatLng>>>() {}.type
                    val data = reader.use { gson.fromJson<Any?>(it, type) as List<List<LatLng>> }
                    reader.close()
                    data
                } catch (e: Exception) {
                    Log.e(TAG, "offline_log Error reading polygon data from storage", e)
                    emptyList() // Return empty list on error
                }
            } else {
                RFLog.e(TAG, "polygon_data not found: polygon_data.json")
                emptyList() // Return empty list if not found
            }
        }.subscribeOn(Schedulers.io()) // Run this on a background thread
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun savePolygons(context: Context, response: RFIncentiveHttp.Response.Retrieve): Observable<Boolean> {
        // Observable.just takes its value when built, so extractPolygon runs on the calling
        // thread; only the file write runs on io.
        return Observable.just(extractPolygon(response))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Observable.fromCallable {
                    Log.d(TAG, "offline_log savePolygons() called")
                    savePolygonDataToInternalStorage(context, it)
                }.subscribeOn(Schedulers.io())
            }
    }

    fun getIncentivesObservable(
        context: Context,
        latitude: Double,
        longitude: Double
    ): Observable<List<RFIncentive>> {

        // The server request for incentives around the given coordinates; the steps that follow
        // run on io.
        val disposable: Observable<RFIncentiveHttp.Response.Retrieve> = RFHttpsProvider.get()
            .retrieveIncentiveCall(latitude, longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        // On success the response is cached, the lowest occupancy is stored, the polygons are
        // written without waiting, the tracking polygons are set, and each entry becomes an
        // RFIncentive in the current language, which starts its icon download.
        return disposable.map { response ->
            saveIncentivesCache(response, context);
            // Stays at Int.MAX_VALUE when the response holds no offers.
            var occReq = incentiveOfferWithLowestOccupancy(response)
            RFPreferenceProvider.saveOfferLowestOccupancy(context, occReq)
            // The polygon write runs without waiting, and its result and errors are ignored.
            savePolygons(context, response).observeOn(Schedulers.io()).subscribe(
                {}, {})
            var polygon : MutableList<List<LatLng>> = extractPolygon(response).toMutableList()
            RFTripProvider.setTrackingPolygon(extractPolygon(response))
            val list: List<RFIncentive> = response.map { json ->
                (json.toRFIncentive(RFConstant.LANG.languageCode))
                    .apply {
                        downloadIcon(context)
                    }
            }
            list
        }
            .retry { throwable ->
                loadIncentivesCache(context)
                    .observeOn(Schedulers.io())
                    .subscribe({ lastLoaded ->
                        incentives.putAll(lastLoaded.associateBy { it.id })
                    }, {})
                // On failure, the last cached incentives are merged into incentives and the stored
                // polygons become the tracking polygons; both loads run asynchronously.
                readPolygonDataFromStorage(context)
                    .subscribe({ polygonsData ->
                        RFTripProvider.setTrackingPolygon(polygonsData)
                    }, { })
                RFLog.e(TAG, "::getIncentivesObservable", throwable)
                // Because the retry predicate rethrows, the stream ends with the error instead of
                // subscribing again, so this block only starts the disk fallbacks.
                throw throwable
            }.map { list ->
                incentives.putAll(list.associateBy { it.id })
                // Results are merged by id, so incentives missing from a new response stay in the
                // map.
                Log.d(TAG, "offline_login incentives: ${incentives.size}")
                list
            }
    }

    private fun incentiveOfferWithLowestOccupancy(response : RFIncentiveHttp.Response.Retrieve): Int {
        // Lowest occReq across all offers; for example, offers needing 3, 2 and 4 give 2.
        var lowestOcc1 = Int.MAX_VALUE
        response.forEach { incentiveHttp ->
            incentiveHttp.offers.forEach { offer ->
                if (offer.occReq < lowestOcc1) {
                    lowestOcc1 = offer.occReq
                }
            }
        }
        return lowestOcc1
    }

    internal fun claimIncentiveObservable(
        incentive: RFIncentive,
        currentTrip: RFTripProvider,
        location: RFLocation,
        claimMethod: Int
    ): Observable<RFIncentive.ClaimResult> {
        // Results that are not granted are cleared for this incentive's offers so the new attempt
        // starts clean, while grants stay.
        incentive.offers.forEach { offer ->
            val previousClaim = claimedOffers[offer.id]
            if (previousClaim != null && !previousClaim.isGranted) {
                claimedOffers.remove(offer.id)
            }

            val previousClaimPre = preClaimedOffers[offer.id]
            if (previousClaimPre != null && !previousClaimPre.isGranted) {
                preClaimedOffers.remove(offer.id)
            }
        }

        // Picks the highest occReq the trip's occupancy allows; for example, offers 1, 2 and 3
        // with occupancy 2 choose offer 2.
        val eligibleOffer = incentive.offers
            .filter { it.occReq <= currentTrip.occupancy }
            .maxByOrNull { it.occReq }

        return if (eligibleOffer == null) {
            // No offer fits the occupancy, so a local rejection is built from the lowest offer.
            // The incentive must have at least one offer, or the !! fails.
            val minOffer = incentive.offers.minByOrNull { it.occReq }!!
            RFIncentive.ClaimResult(
                incentiveId = incentive.id,
                incentiveName = incentive.name,
                offer = minOffer,
                isGranted = false,
                serverMsg = with(minOffer.occReq - currentTrip.occupancy) {
                    RFLog.d(
                        this@RFIncentiveProvider::class.java.simpleName,
                        "claimIncentive(${incentive.id}) - Occupancy ${currentTrip.occupancy}/${minOffer.occReq}"
                    )
                    // The receiver is the shortfall, minOffer.occReq minus occupancy. For example,
                    // a lowest offer of 3 with occupancy 1 gives 2 and the formatted multiple
                    // message; a shortfall of 1 gives the single message.
                    if (this < 2) {
                        RFConstant.LANG.getText("provider_incentive_reject_occ_single")
                    } else {
                        String.format(RFConstant.LANG.getText("provider_incentive_reject_occ_multiple"), this)
                    }
                },
                Date(), location.toGeoPoint()
            ).also {
                // Stored under the lowest offer's id, so getIncentiveStatus reports REJECTED until
                // refresh or the next claim clears it.
                claimedOffers[minOffer.id] = it
            }.run { Observable.just(this) }
        } else {
            val startTime = System.currentTimeMillis()
            // Marks the offer pending, so its status reads PENDING and repeat claims stop until
            // the result or an error removes it.
            pendingOffers.add(eligibleOffer.id)

            RFLog.d(
                this@RFIncentiveProvider::class.java.simpleName,
                "claimIncentive(${incentive.name} / ${incentive.id} / ${incentive.type}) - server"
            )

            // RFConstant.offerOccupancy only rises here, to the highest occReq claimed so far.
            if (eligibleOffer.occReq > RFConstant.offerOccupancy) {
                RFConstant.offerOccupancy = eligibleOffer.occReq
            }
            // The trip must have a start location, because the !! below fails otherwise.
            claim(
                incentive,
                eligibleOffer,
                currentTrip.tripId,
                currentTrip.occupancy,
                currentTrip.startLocation!!,
                location,
                claimMethod
            )
                .observeOn(Schedulers.io())
                .map { item ->
                    RFLog.d(
                        this@RFIncentiveProvider::class.java.simpleName,
                        "claimIncentive(${incentive.id}) - ${item.isGranted} took ${System.currentTimeMillis() - startTime}ms"
                    )
                    // The server result replaces the pending mark.
                    pendingOffers.remove(eligibleOffer.id)
                    claimedOffers[eligibleOffer.id] = item
                    item
                }
                .onErrorResumeNext { _: Throwable ->
                    val now = Date()
                    // Any error from the claim leads here; the pending mark is removed before a
                    // fallback result is built.
                    pendingOffers.remove(eligibleOffer.id)
                    // If the chosen offer cannot be claimed offline, the highest offline-enabled
                    // offer the occupancy allows is used. For example, with offer 2
                    // offline-enabled, offer 3 not, and occupancy 3, a failed claim for offer 3
                    // falls back to offer 2.
                    val offlineOffer =
                        if (eligibleOffer.offlineEnabled) eligibleOffer
                        else incentive.offers
                            .filter {
                                it.occReq <= currentTrip.occupancy &&
                                        it.offlineEnabled
                            }
                            .maxByOrNull { it.occReq }
                    // No offer can be claimed offline, so a network rejection is stored in
                    // claimedOffers.
                    val data = if (offlineOffer == null) {
                        Log.d(TAG, "claimIncentiveObservable - onErrorResumeNext: offlineOffer is null")
                        RFIncentive.ClaimResult(
                            incentiveId = incentive.id,
                            incentiveName = incentive.name,
                            offer = eligibleOffer,
                            isGranted = false,
                            serverMsg = RFConstant.LANG.getText("provider_incentive_reject_network"),
                            time = now,
                            triggerPoint = location.toGeoPoint()
                        ).also {
                            claimedOffers[eligibleOffer.id] = it
                        }.run {
                            Observable.just(this)
                        }
                    } else {
                        // The offline grant is marked granted and kept in preClaimedOffers, so the
                        // incentive reads GRANTED before the server confirms it.
                        RFIncentive.ClaimResult(
                            incentiveId = incentive.id,
                            incentiveName = incentive.name,
                            offer = offlineOffer,
                            isGranted = true,
                            serverMsg = offlineOffer.offlineClaimedMsg
                                ?: RFConstant.LANG.getText("provider_incentive_offline_pending"),
                            time = now,
                            triggerPoint = location.toGeoPoint()
                        ).apply {
                            preClaimedOffers[offlineOffer.id] = this
                            // The grants are written to the trip's cache file only when an app
                            // context is available.
                            LanteTixInternal.INSTANCE?.appContext?.let { appContext ->
                                savePreClaimedOffers(
                                    context = appContext,
                                    tripId = currentTrip.tripId
                                )
                            }
                        }.run {
                            Observable.just(this)
                        }
                    }
                    data
                }
        }
    }

    @Synchronized
    private fun pushLocationChange(context: Context, location: RFLocation) {
        // Only GPS fixes with a reported accuracy of 20 m or better drive fetches; a 25 m fix, for
        // example, is ignored.
        if (location.provider != LocationManager.GPS_PROVIDER || !location.hasAccuracy() || location.accuracy > 20f) return

        // Locations that arrive during a running pass are dropped, not queued.
        if (isLocationUpdating) return
        isLocationUpdating = true

        // Fetches, or reuses the loaded incentives, and then computes the in-range set on the
        // computation scheduler.
        val disposable: Disposable = retrieveIncentives(context, location, false)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                updateInRanges(location, it)
                    .subscribeOn(Schedulers.computation())
            }
            .subscribe({},
                {
                    RFLog.e(this::class.java.simpleName, "::onLocationUpdate", it)
                    // The guard is reset on both error and completion, so a failed pass does not
                    // block later ones.
                    isLocationUpdating = false
                },
                { isLocationUpdating = false }
            )

        gcDisposable.add(disposable)
    }

    @Synchronized
    private fun tryNotifyIncentive(location: RFLocation) {
        // Skipped while a pass is running or before any incentives are loaded.
        if (isOnNotify || incentives.isEmpty()) return

        isOnNotify = true
        // Occupancy 0 only affects the unclaimed branch, which never returns GRANTED, so this
        // filter depends on claim results alone.
        val incentiveGrantIds = incentives.values.filter {
            incentive -> getIncentiveStatus(incentive, 0) == RFIncentive.Status.GRANTED
        }
        val disposable = incentiveGrantIds.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter {
                // An incentive is notified only during an active trip, only if it has no entry in
                // notified yet, and only when the location falls inside its message polygon.
                LanteTix.get().isTripExist() && notified[it.id] == null && it.inMessagePolygon(location) != null
            }
            .flatMap { incentive ->
                val message = getServiceMsg(incentive.id) ?: ""
                // Recorded before the event is emitted, and stored even when there is no message,
                // so later passes skip it.
                notified[incentive.id] = message
                Observable.just(incentive to message)
            }
            .subscribe({ emit(EventTypes.INCENTIVE_NOTIFY, it) }, { isOnNotify = false; RFLog.e(this::class.java.simpleName, "::tryNotifyIncentive", it) }, { isOnNotify = false })

        gcDisposable.add(disposable)
    }

    private fun retrieveIncentives(context: Context, location: RFLocation, forceUpdate: Boolean): Observable<Collection<RFIncentive>> {
        // With no earlier fetch the distance defaults to 25000f, which equals REFETCH_DISTANCE, so
        // the first call fetches. Later, moving 30 km fetches, while 10 km with incentives loaded
        // reuses them.
        val distance = lastRetrivingLocation?.distanceTo(location) ?: 25000f
        return if (distance >= REFETCH_DISTANCE || incentives.isEmpty() || forceUpdate) {
            // The reference point is updated before the request, so a failed fetch still moves it.
            lastRetrivingLocation = location
            getIncentivesObservable(context, location.latitude, location.longitude)
                .map {
                    // After the merge, the whole map is returned, not just the new response.
                    emit(EventTypes.INCENTIVE_UPDATE)
                    incentives.values
                }
        }
        else Observable.just(incentives.values)
    }

    private fun updateInRanges(location: RFLocation, incentives: Collection<RFIncentive>): Observable<List<RFIncentive>> {
        // A non-GPS location gives an empty list and leaves inRangeLast unchanged.
        return if (location.provider != LocationManager.GPS_PROVIDER)
            Observable.just(emptyList())
        else incentives.toObservable()
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .filter(RFIncentiveProviderUpdateInRangesFunction(location, this))
            .toList()
            .toObservable()
            .map {
                // The two containsAll checks compare the id sets regardless of order: {a,b}
                // against {b,a} emits nothing, while {a} against {a,b} emits.
                val newIds = it.map { inRange -> inRange.id }
                if (!inRangeLast.containsAll(newIds) || !newIds.containsAll(inRangeLast)) {
                    inRangeLast.clear()
                    inRangeLast.addAll(newIds)
                    RFLog.d(this::class.java.simpleName, "in range update: ${newIds.reduceOrNull { a, b -> "$a/$b" }}")
                    Log.d(TAG, "in range update: ${newIds.reduceOrNull { a, b -> "$a/$b" }}")
                    // The event carries the full incentive objects for the new in-range ids.
                    emit(EventTypes.INCENTIVE_IN_RANGE, getIncentivesInRange())
                }
                it
            }

    }

    internal fun calcIncrement(previous: Location?, current: Location): Float {
        // A missing or invalid previous point (null, NaN or infinite coordinates) adds 0, so the
        // first fix of a track contributes no distance.
        return if (previous == null || previous.latitude.isNaN() || previous.latitude.isInfinite() || previous.longitude.isNaN() || previous.longitude.isInfinite())
            0f
        else
            RFLocation.distanceBetween(current, previous)
    }

    private fun onRecovery(tripId: String, records: Collection<TripHttp.IncentiveRecord>?): RFIncentiveProvider {
        // Redeem times are read at minute precision in UTC; a time that cannot be parsed becomes
        // the current time.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", RFConstant.LOCALE).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Each record becomes a granted result keyed by claimedOfferId, with no offer and a
        // placeholder trigger point; any entry with the same id is overwritten.
        claimedOffers.putAll(records?.associate { record ->
            record.claimedOfferId to RFIncentive.ClaimResult(
                incentiveId = record.incentiveId,
                incentiveName = record.incentiveName,
                offer = null,
                isGranted = true,
                serverMsg = record.serverMsg ?: "",
                time = runCatching { simpleDateFormat.parse(record.redeemTime) }.getOrNull() ?: Date(),
                triggerPoint = RFGeoPoint(0.0, 0.0) // don't care
            )
        } ?: emptyMap())

        // After that, the offline grants are restored from the trip's cache file.
        LanteTixInternal.INSTANCE?.appContext?.let { loadPreClaimedOffers(it, tripId = tripId) }
        return this
    }

    /**
     * Clears notifications and all claim results, but keeps the incentives map and pendingOffers.
     */
    private fun clean() {
        notified.clear()
        claimedOffers.clear()
        preClaimedOffers.clear()
        // Ids present in outRange are removed from all three range structures; ids only in inRange
        // stay. The event that follows publishes the reduced in-range list.
        outRange.keys().toList().forEach {
            outRange.remove(it)
            inRange.remove(it)
            inRangeLast.remove(it)
        }
        emit(EventTypes.INCENTIVE_IN_RANGE, getIncentivesInRange())
    }

    private fun extractPolygon(response: RFIncentiveHttp.Response.Retrieve): List<List<LatLng>> {
        // For each incentive, the outer, inner and trigger polygons are added in that order,
        // skipping null and empty ones, and all are flattened into one list.
        return response.flatMap { incentiveHttp ->
            val polygons = mutableListOf<List<LatLng>>()
            // Add non-empty polygons
            polygons.addAll(listOf(incentiveHttp.outerPolygon ?: emptyList())
                .filter { it.isNotEmpty() }) // Add outer polygon
            polygons.addAll((incentiveHttp.innerPolygons ?: emptyList())
                .filter { it.isNotEmpty() })
            polygons.addAll((incentiveHttp.triggerPolygons ?: emptyList())
                .filter { it.isNotEmpty() }) 

            polygons // Return the combined list of polygons
        }
    }

    // Extracts only the non-empty trigger polygons
    fun RFIncentiveHttp.Response.Retrieve.extractTrigger(): List<List<LatLng>> {
        // Same walk as extractPolygon, but keeps only the non-empty trigger polygons.
        return flatMap { incentiveHttp ->
            val polygons = mutableListOf<List<LatLng>>()

            polygons.addAll((incentiveHttp.triggerPolygons ?: emptyList())
                .filter { it.isNotEmpty() })

            polygons 
        }
    }

    private fun savePreClaimedOffers(
        context: Context,
        tripId: String
    ) {
        RFLog.d(TAG, "savePreClaimedOffers()")
        val gson = Gson()
        try {
            // Deletes the pre-claim files of other trips so only the current trip's file remains;
            // errors here are ignored.
            context.filesDir.subDir("rf_trips")
                .listFiles { file -> file.name != "$tripId.pre_claimed_cache" && file.name.endsWith(".pre_claimed_cache") }
                ?.forEach { it.delete() }
        } catch (e: Throwable) { }
        val file = context.filesDir.subDir("rf_trips")
                .subFile("$tripId.pre_claimed_cache")

        try {
            // Writes every offline grant as one JSON array, replacing the file.
            file.bufferedWriter().use {
                gson.toJson(preClaimedOffers.values, it)
                it.flush()
            }
        } catch (e: Throwable) {
            RFLog.e(TAG, e)
        }
        context.filesDir
    }
    private fun loadPreClaimedOffers(
        context: Context,
        tripId: String
    ) {
        RFLog.d(TAG, "loadPreClaimedOffers()")
        val gson = Gson()
        // A missing file or bad JSON is logged and leaves the map unchanged. Entries without an
        // offer id are skipped because the map is keyed by offer id.
        val file = context.filesDir.subDir("rf_trips")
            .subFile("$tripId.pre_claimed_cache")
        try {
            val reader = file.bufferedReader()
            val list = reader.use { gson.fromJson<ArrayList<RFIncentive.ClaimResult>>(it, object : TypeToken<ArrayList<RFIncentive.ClaimResult>>() {}.type) }
            preClaimedOffers.putAll(
                list!!
                    .filter { it.offer?.id != null }
                    .associateBy { it.offer!!.id }
            )
            reader.close()
        } catch (e: Throwable) {
            RFLog.e(TAG, e)
        }
    }

    /**
     * Save the retrieved incentives to the cache directory.
     *
     * @param response The incentives data retrieved from the server
     * @param context The application context required for file operations
     * @return Unit
     */
    private fun saveIncentivesCache(response: RFIncentiveHttp.Response.Retrieve, context: Context) {
        RFLog.d(TAG, "saveIncentivesCache()")
        val cacheDir = context.filesDir.subDir(CACHE_DIR_NAME)
        val gson = GsonProvider.create()

        // An empty response completes without deleting anything, so the previous cache survives. A
        // non-empty one clears the directory first, then each entry is written on io, separately
        // from the caller's stream.
        Observable.create<RFIncentiveHttp.Response.Retrieve> { emitter ->
            if (response.isEmpty()) {
                emitter.onComplete()
            } else {
                cacheDir.listFiles()?.forEach { it.delete() }
                emitter.onNext(response)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .flatMap(RFIncentiveProviderSaveIncentivesCacheFlatten())
            .observeOn(Schedulers.io())
            .map(RFIncentiveProviderSaveIncentivesCacheWriter(cacheDir, gson))
            .subscribe(RFIncentiveProviderSaveIncentivesCacheObserver())
    }

    /**
     * Load the incentives that were previously cached to be displayed.
     *
     * @param context The application context required for file operations
     * @return Observable<List<RFIncentive>>
     */
    private fun loadIncentivesCache(context: Context): Observable<List<RFIncentive>> {
        RFLog.d(TAG, "loadIncentivesCache()")
        val cacheDir = context.filesDir.subDir(CACHE_DIR_NAME)
        val gson = GsonProvider.create()
        // Each file in the cache directory is read, checked and converted to an incentive; a
        // missing directory gives an empty list.
        return cacheDir.listFiles()?.toList().orEmpty().toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(IncentiveCacheReader(gson))
            .filter(CacheEntryValidator)
            .map(CacheEntryIncentiveExtractor)
            .toList().toObservable()
    }

    // A gantry direction of "X" accepts any travel direction
    internal fun isCorrectDirection(currentDirection: String, gantryDirection: String): Boolean {
        // Substring matching works both ways: gantry "NE" accepts current "N", and current "NE"
        // accepts gantry "E".
        return gantryDirection == "X" ||
                gantryDirection == currentDirection ||
                gantryDirection.contains(currentDirection) ||
                currentDirection.contains(gantryDirection)
    }

    private fun claim(
        incentive: RFIncentive,
        selectedOffer: RFIncentive.Offer,
        tripId: String,
        occupancy: Int,
        startLocation: Location,
        currentLocation: Location,
        claimMethod: Int
    ): Observable<RFIncentive.ClaimResult> {
        // The restriction is checked against the trip's start location; if it fails, a local
        // rejection with localRejectMsg is returned without a server call.
        return if (incentive.isRestrictionQualified(startLocation.latitude, startLocation.longitude)) {
            // The claim time is sent as UTC ISO-8601 with milliseconds, using Locale.US so the
            // digits do not depend on the device locale.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val claimTime = format.format(Date(System.currentTimeMillis()))
            Log.d(TAG, "claimIncentive - claimTime: $claimTime")
            // The request body names exactly one offer, the one chosen by
            // claimIncentiveObservable.
            val body = RFIncentiveHttp.Body.Claim(
                tripId,
                incentive.id,
                occupancy,
                listOf(selectedOffer.id),
                claimMethod,
                claimTime
            )
            // The server reply goes to ClaimResultMapper, together with the chosen offer, the
            // incentive and the current location.
            RFHttpsProvider.get().claimIncentiveCall(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(ClaimResultMapper(selectedOffer, incentive, currentLocation))
        } else {
            Observable.just(
                RFIncentive.ClaimResult(
                    incentive.id,
                    incentive.name,
                    selectedOffer,
                    false,
                    incentive.localRejectMsg,
                    Date(),
                    currentLocation.toGeoPoint()
                )
            )
        }
    }


    companion object {
        private const val TAG = "RFIncentiveProvider"
        private const val CACHE_DIR_NAME = "rf_incentives"
        private const val REFETCH_DISTANCE = 25_000f // 25 km
        /**
         * Creates the singleton if needed and replays the recovered grants into it.
         */
        fun fromRecovery(
            tripId: String,
            records: Collection<TripHttp.IncentiveRecord>?
        ): RFIncentiveProvider = get().onRecovery(tripId, records)
        private var instance: RFIncentiveProvider? = null
        /**
         * Singleton instance for RFIncentiveProvider
         */
        @Synchronized
        fun get(): RFIncentiveProvider {
            // The instance is created on first use; @Synchronized on the companion keeps it to
            // one.
            if (instance == null) {
                instance = RFIncentiveProvider()
            }
            return instance!!
        }

        /**
         * Clear all data in the incentive provider.
         *
         * @return Unit
         */
        @Synchronized
        fun clear() {
            // Keeps the instance and only resets its claim, notify and range state.
            instance?.clean()
        }

        /**
         * Destroy the instance of RFIncentiveProvider.
         *
         * @return Unit
         */
        @Synchronized
        fun close() {
            // Clears the data and disposes subscriptions before dropping the instance, so the next
            // get() builds a fresh provider.
            clear()
            instance?.onDestroy()
            instance = null
        }
    }

}

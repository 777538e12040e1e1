/*
 * Backs the main screen with trip, incentive, sign-in and feedback operations, mostly by wrapping
 * callback APIs of the core and the providers in RxJava Observables that do their work when
 * subscribed. onResume attaches an event callback to the core and subscribes to the background
 * service stream. Location updates and trip callbacks then refresh the cached last location,
 * in-range incentives and closest incentive, and re-emit events to this object's listeners.
 * Several trip operations read the cached lastLocation with !!, so it must be set first by
 * validGPSStatus or a location update. onDestroy disposes the service subscription and detaches
 * the callback, so a later onResume starts fresh.
 */
package com.lantetix.rf.pages.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.S3UploadFile
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFFileHolder
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.pages.verificationquestions.VerificationQuestionsActivity
import com.lantetix.rf.utils.RFConstant as RFAppConstant
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

import kotlin.Pair
import kotlin.collections.arrayListOf

import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.CustomField
import zendesk.support.Request
import zendesk.support.RequestProvider
import zendesk.support.Support
import zendesk.support.UploadResponse

class MainInteractor(context: Context) : EmitableClass(), MainContract.Interactor {

    companion object {
        private const val TAG = "MainInteractor"
    }

    /**
     * Only a weak reference is kept, so this object does not keep the screen's context alive. The
     * context getter returns null once the context is collected. Some callers fall back when that
     * happens: attemptSignIn emits false and hasUnclosedOfflineTrips returns false. Others, like
     * verifyOccupancySDK, require the context to still be alive.
     */
    private val _context:WeakReference<Context> = WeakReference(context)
    private val context: Context?
        get() = _context.get()

    // composite disposable for garbage collection
    private val gcDisposable = CompositeDisposable()

    // incentives in range, closest incentives, last location
    private var incentivesInRange: List<RFIncentive> = listOf()

    /**
     * Holds the most recent cached fix. It is set by LOCATION_UPDATED events in
     * serviceSubscription, or filled once from RFLocationHolder by validGPSStatus.
     * verifyOccupancySDK, verifyOccupancySDKNow, terminateTrip, and closeTripSDK with
     * closeTripAfterAudit all dereference it with !!, so it must be non-null before they run.
     */
    private var lastLocation: RFLocation? = null

    /**
     * Together with incentivesInRange this is the last published incentive state. Fresh values are
     * compared against it, so INCENTIVE_UPDATE is emitted only when something changed.
     */
    private var closestIncentive: RFIncentive? = null

    private val fileHolder = RFFileHolder(context)

    /**
     * True only when the current user, read once at construction, has a non-blank userId and a
     * non-null, non-blank name.
     */
    private val hasReportFrom = RFUserProvider.currentUser().userId.isNotBlank()
            && (RFUserProvider.currentUser().name != null && RFUserProvider.currentUser().name!!.isNotBlank())

    /**
     * Fixed at construction. For example, name "N" and userId "42" give "N (42)"; otherwise it is
     * empty. It is inserted as-is into the feedback subject.
     */
    private var reportFrom: String = if (!hasReportFrom) "" else "${RFUserProvider.currentUser().name} (${RFUserProvider.currentUser().userId})"

    private var description = "description"

    /**
     * subscriptionLock guards the check-then-subscribe in onResume and the removal in onDestroy.
     * subscriptionSet records, by key, which streams are currently subscribed, so onResume does
     * not subscribe to the same stream twice.
     */
    private val subscriptionLock: Any = Any()
    private val subscriptionSet: MutableSet<String> = mutableSetOf()

    /**
     * Runs on each resume. Both steps are guarded, so repeated calls add at most one service
     * subscription while that stream is live.
     */
    @Synchronized
    // listen to the background service event
    override fun onResume() {
        synchronized(subscriptionLock) {
            // check if subscribed
            if (!subscribed)
                // subscribed becomes true only when the core calls eventCallback.onResult. Until
                // then, each onResume attaches the same lazy callback instance again.
                LanteTix.get().attachEventCallback(eventCallback)

            // get the current provider
            if (!subscriptionSet.contains("RFServiceProvider"))
            // The four lambdas are onNext, onError, onComplete and onSubscribe. onSubscribe adds
            // the key as soon as the subscription is made. Error or completion removes it, so the
            // next onResume subscribes again. Each event is handled on an io thread by
            // serviceSubscription.
            RFServicePresenter.get()?.toSubscribe()?.subscribeOn(
                Schedulers.io())?.
            observeOn(Schedulers.io())?.
                subscribe(
                    this::serviceSubscription,
                    { e ->
                        RFLog.e(TAG, "service_subscription", e)
                        subscriptionSet.remove("RFServiceProvider")
                    },
                    { subscriptionSet.remove("RFServiceProvider") },
                    { subscriptionSet.add("RFServiceProvider") }
                )?.apply {
                    // Kept in gcDisposable so that onDestroy can cancel it.
                    gcDisposable += this
                }
        }
    }

    // dispose
    override fun onDestroy() {
        // Clearing disposes the service subscription; the key is then removed so a later onResume
        // can subscribe anew.
        gcDisposable.clear()
        synchronized(subscriptionLock) { subscriptionSet.remove("RFServiceProvider") }
        // The core may be closed already (closing the app), and then it holds no callbacks.
        LanteTix.INSTANCE?.detachEventCallback(eventCallback)
        // Reset so that the next onResume attaches the callback again.
        subscribed = false
        super.onDestroy()
    }

    // verify occupancy
    override fun verifyOccupancySDK(activity: AppCompatActivity, vehicle: VehicleInfo): Observable<Boolean> {
        // At call time, not on subscribe, the cached location and the chosen vehicle are stored in
        // the shared RFConstant fields, and the ad-hoc state is saved as false; that save needs a
        // live context. The trip itself starts only when the returned Observable is subscribed,
        // and it emits true once on success.
        Log.d(TAG, "verifyOccupancySDK-- start")
        val incentive = incentivesInRange.firstOrNull()
        RFConstant.lastLocation = lastLocation
        RFConstant.vehicleInfo = vehicle
        RFPreferenceProvider.saveAdHocState(context!!, false)
        return Observable.create { emitter ->
            LanteTix.get().startTrip(activity, vehicle, lastLocation!!, object : LanteTixCallback.Result<String> {
                // on receiving result
                override fun onResult(t: String) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }

                // on receiving error
                override fun onFailure(t: Throwable) {
                    Log.d(TAG, "verifyOccupancySDK-- onError message: ${t.message}")
                    // Failure message "101" sends the user to the verification questions. Every
                    // failure is passed on to the caller.
                    if (t.message.equals("101", false)) {
                        val intent = Intent(activity.baseContext, VerificationQuestionsActivity::class.java)
                        activity.startActivity(intent)
                    }
                    // tryOnError delivers the error only if the downstream has not been disposed,
                    // so a late failure after disposal is not raised as undeliverable.
                    emitter.tryOnError(t)
                }
            })
        }
    }

    // verify occupancy with a capture result
    override fun verifyOccupancySDKNow(activity: AppCompatActivity, vehicle: VehicleInfo, captureResult: CaptureResult): Observable<Boolean> {
        // Follows the same flow as verifyOccupancySDK but passes the capture result to
        // startTripNow. It neither saves the ad-hoc state nor handles failure "101", and failures
        // go straight to onError.
        val incentive = incentivesInRange.firstOrNull()
        RFConstant.lastLocation = lastLocation
        RFConstant.vehicleInfo = vehicle
        return Observable.create { emitter ->
            LanteTix.get().startTripNow(activity, vehicle, lastLocation!!, object : LanteTixCallback.Result<String> {
                // on receiving result
                override fun onResult(t: String) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }

                // on receiving error
                override fun onFailure(t: Throwable) {
                    emitter.onError(t)
                }
            }, captureResult)

        }
    }

    // close trip sdk
    override fun closeTripSDK(activity: RFActivity, closeTripAfterAudit: Boolean): Observable<Pair<Boolean, String>> =
        Observable.create { emitter ->
            if (closeTripAfterAudit) {
                // With closeTripAfterAudit the trip is ended at the cached lastLocation, which
                // must be non-null; otherwise exitAudit is called without a location. Either way,
                // the core's (Boolean, String) pair is forwarded unchanged as the single item. The
                // RFActivity passed in must also be an AppCompatActivity for the cast to succeed.
                LanteTix.get().endTrip(activity as AppCompatActivity, lastLocation!!, object : LanteTixCallback.Result<Pair<Boolean, String>> {
                    // on receiving result

                    override fun onResult(t: Pair<Boolean, String>) {
                        emitter.onNext(t)
                        emitter.onComplete()
                    }

                    // on receiving error
                    override fun onFailure(t: Throwable) {
                        emitter.onError(t)
                    }
                })
            } else {
                LanteTix.get().exitAudit(activity as AppCompatActivity, object : LanteTixCallback.Result<Pair<Boolean, String>> {
                    // on receiving result

                    override fun onResult(t: Pair<Boolean, String>) {
                        emitter.onNext(t)
                        emitter.onComplete()
                    }

                    // on receiving error
                    override fun onFailure(t: Throwable) {
                        emitter.onError(t)
                    }
                })
            }
        }

    // check if user is in motion
    override val isInMotion: Boolean
        get() {
            // Moving means the last fix is at most 5000 ms old and its speed exceeds 1.0. With no
            // fix, the time is taken as 0, so the age is huge and the result is false. For
            // example, a fix 3000 ms old at speed 2.5 gives true, while the same fix 6000 ms old
            // gives false.
            val now = System.currentTimeMillis()
            val before50sec = now - (lastLocation?.time ?: 0) <= 5000

            val speedMoreThan1mps = (lastLocation?.speed ?: 0f) > 1.0f
            return before50sec && speedMoreThan1mps
        }

    // check if it is in hov polygon
    override val isInHOVPolygon: Boolean
        get() {
            // Asks the provider directly rather than using the cached incentivesInRange.
            val inRange = RFIncentiveProvider.get().getIncentivesInRange()

            // The empty case comes first because all{} is true on an empty list. For example,
            // [HOV, HOV] gives true, [HOV, another type] gives false, and [] gives false.
            return when {
                inRange.isEmpty() -> false
                inRange.all { it.type == RFIncentive.TYPE_HOV } -> true
                else -> false
            }
        }

    // check if it is inside any polygon
    override fun isLocationInsideAnyPolygon(incentives: Collection<RFIncentive>): Boolean {
        // Uses the current trip's last location, not the cached lastLocation. With no trip or no
        // location, it tests the point (0.0, 0.0) instead.
        val lastlatlon = RFTripProvider.currentTrip()?.lastLocation?.let { LatLng(it.latitude, it.longitude) } ?: LatLng(0.0, 0.0)
        Log.d(TAG, "isLocationInsideAnyPolygon : - lat: ${lastlatlon.latitude} lon: ${lastlatlon.longitude}")
        // get location coordinates
        val locationList = listOf(lastlatlon)

        // The list holds a single point, so the size check always passes. The result is true if
        // any incentive's trigger polygon contains the point, and false for an empty collection.
        return incentives.any { incentive ->
            val hov = if (locationList.size >= 1)
                locationList.any {
                    incentive
                        .isLatLonInTriggerPolygon(
                            it.latitude,
                            it.longitude
                        )
                }
            else false

            // check location coordinates
            hov
        }.apply { Log.d(TAG, "isLocationInsideAnyPolygon: $this") }
    }

    // get driver status
    override fun getUserTripStatus(): Observable<Pair<Int, Int>> =
        RFHttpsProvider.get().getStatisticsDriverCall(
            RFUserProvider.currentUser().userId,
            null,
            null
        )
            .subscribeOn(Schedulers.io())
            .map { it.count to it.regionCount }

    // check if trip is auto closed
    override fun hasAutoClosedTrip(): String? {
        // Read-and-clear: a non-blank message is returned once and the provider field is reset to
        // null, so the next call returns null until the field is set again. A blank value is
        // treated as none and is left in place.
        val tripAutoClosed = RFTripProvider.tripAutoClosed

        return if (tripAutoClosed.isNullOrBlank()) null else tripAutoClosed.also {
            RFTripProvider.tripAutoClosed = null
        }
    }

    // check if there is warning number of trips
    override fun hasWarningNumber(): Int? {
        // Works like hasAutoClosedTrip, but only null means none, so 0 is returned and cleared
        // like any other number.
        val warningNumber = RFTripProvider.warningNumber

        return if (warningNumber == null) null else warningNumber.also {
            RFTripProvider.warningNumber = null
        }
    }

    // check if has unclosed offline trips
    override fun hasUnclosedOfflineTrips(): Boolean = (context?.filesDir?.subDir("rf_pendings")?.listFiles { _, name ->
        name.endsWith(".closingtrip")
    } ?: arrayOf()).isNotEmpty()

    // check if trip exists
    override val isTripExist: Boolean
        get() = LanteTix.get().isTripExist()

    /**
     * Read from the app config on each access.
     */
    override val isAppDisabledInMotion: Boolean
        get() = RFAppConstant.APP_CONFIG.appDisabledInMotion


    // adding trip passenger
    override fun addTripPassenger(activity: RFActivity): Observable<Boolean> = Observable.create { emitter ->
        LanteTix.get().addPassenger(activity as AppCompatActivity, object : LanteTixCallback.Result<Boolean> {
            // Emits true whenever the core reports a result; the Boolean the core passes is not
            // forwarded.
            override fun onResult(t: Boolean) {
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onFailure(t: Throwable) {
                emitter.tryOnError(t)
            }
        })
    }

    // get auditCandidates
    override fun getAuditCandidates(audit: Int): List<Bitmap> =
        when {
            // Candidates are returned only once the core reports at least one granted incentive;
            // otherwise the list is empty.
            LanteTix.get().getIncentiveGranted().isEmpty() -> emptyList()
            else -> LanteTix.get().auditCandidates
        }

    // get trip occupancy
    override fun getTripOccupancy(): Int = LanteTix.get().currentOccupancy()

    //if we receive gps update for valid starting the trip
    override fun validGPSStatus(): Boolean {
        // Fills the cache only when it is empty. A non-null cached fix is kept, and only
        // LOCATION_UPDATED events refresh it. A true result means the trip methods that use
        // lastLocation!! can run.
        if (lastLocation == null)
            lastLocation = RFLocationHolder.getLastLocation()
        return lastLocation != null
    }

    // get  vehicle list
    override fun getVehicles(): Observable<List<VehicleInfo>> = Observable.create { emitter ->
        val utEP = RFUserProvider.currentUser().utEP
        // In region "ut", a non-blank utEP yields a single Utah vehicle built from it, skipping
        // both the user's vehicle list and the plate filter.
        if (!utEP.isNullOrBlank() && RFAppConstant.REGION == "ut") {
            emitter.onNext(listOf(VehicleInfo.Utah(RFUserProvider.currentUser().utEP!!)))
            emitter.onComplete()
        } else {
            // A preferred vehicle replaces the whole list, so at most that one vehicle is offered.
            val vehicles = RFUserProvider.currentUser().preferredVehicle?.let {
                listOf(it)
            } ?: RFUserProvider.currentUser().vehicles

            emitter.onNext(vehicles.filter {
                // A vehicle is dropped only when plates are required and its plateCombined is
                // null. For example, with licensePlateRequired, vehicle A with a plate and vehicle
                // B without one give [A]; without the requirement, both stay.
                !(RFAppConstant.APP_CONFIG.licensePlateRequired && it.plateCombined == null)
            }
            ) // only send the vehicles that are valid
            emitter.onComplete()
        }

    }

    // terminating occupancy trip
    override fun terminateTrip(): Observable<Boolean> {
        // TRIP_TERMINATING goes out at call time, before subscription and before the core has
        // terminated anything. The core's Boolean result is then forwarded as the single item.
        // lastLocation must be non-null.
        emit(EventTypes.TRIP_TERMINATING)
        return Observable.create { emitter ->
            LanteTix.get().terminateTrip(lastLocation!!, object : LanteTixCallback.Result<Boolean> {
                // on receiving result
                override fun onResult(t: Boolean) {
                    emitter.onNext(t)
                    emitter.onComplete()
                }

                // on receiving error
                override fun onFailure(t: Throwable) {
                    emitter.tryOnError(t)
                }
            })
        }
    }

    // verify assets and signin
    override fun verifyAssetsAndSignIn(): Observable<Boolean> {

        // check if it's enabled
        if (!RFAppConstant.debugEnabled) {
            // set the debugs for constants
            RFAppConstant.debugs = RFConstant.DebugCtrls(RFConstant.APP_CONFIG)
        }

        // sign in attempt
        return attemptSignIn()
            // if there is any error
            .onErrorReturnItem(false)
            // get the final result
            .reduce { result, value -> result && value }.toObservable()
    }

    // attempt sign in
    override fun attemptSignIn(): Observable<Boolean> {
        // With the context gone, the result is just(false). Otherwise the chain checks the stored
        // sign-in, then in flatMap binds the FCM token and sets the Zendesk JWT identity to the
        // user id. It then runs the server sign-in and the core account sign-in in parallel on io
        // threads and ANDs their results into one Boolean. An error from either sign-in, or from
        // the check, ends the stream with that error, which verifyAssetsAndSignIn turns into
        // false.
        return context?.let {
            // The map below throws when the returned value is empty or currentUserId is empty, so
            // a missing session surfaces as an error rather than as a false item.
            RFAuthProvider.isSignedIn(it) // is signed in
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // use the current user id when signed in, fail otherwise
                    if (it.isEmpty() || RFAuthProvider.currentUserId.isEmpty()) throw Throwable() else RFAuthProvider.currentUserId
                }
                .flatMap {
                    // bound fcmToken
                    RFJISPresenter.boundFCMToken(context, it)

                    // set the zendesk identity
                    Zendesk.INSTANCE.setIdentity(JwtIdentity(it))

                    // sign in to RF server
                    val signedIn = MainPresenter.signIn(context, it)
                        .subscribeOn(Schedulers.io())
                        .map { true }
                        .onErrorResumeNext { t: Throwable -> Observable.error(t)}

                    // sign in the account on the trip side
                    val cookie = Observable.create<Boolean> { emitter ->
                        LanteTix.get().signInAccount(it, object : LanteTixCallback.Result<Boolean> {
                            // Forwards the core's Boolean. A false here makes the reduced result
                            // false even if the server sign-in succeeded.
                            override fun onResult(t: Boolean) { emitter.onNext(t); emitter.onComplete() }
                            override fun onFailure(t: Throwable) { emitter.tryOnError(t) }
                        })
                    }.subscribeOn(Schedulers.io())

                    // return the final status
                    signedIn.mergeWith(cookie)
                        // final status
                        .reduce{a, b -> a && b}
                        .toObservable().onErrorResumeNext { t: Throwable -> Observable.error(t)}
                }
        } ?: Observable.just(false)
    }

    // send feedback
            override fun sendFeedback(
                title: String,
                description: String,
                context: Context
            ): Observable<String> =
        if (description.length > 0) {
            // isConnected != true treats both false and null as offline, so the call fails fast
            // with the localized network message before any log is read.
            if (RFNetworkHolder(context.applicationContext).isConnected != true) {
                Observable.error(
                    DataDoNotExistException(
                        RFAppConstant.LANG.getText("frag_loading_error_network_desc")
                    )
                )
            } else {
                // Each saved log becomes a text/plain upload. The description and context used
                // here are the parameters, which shadow the class's description field and context
                // property.
                val logs = RFLog.loadSavedLog(context).map {
                    S3UploadFile(it, null, "text/plain")
                }

                // Merging with just("") and concatenating guarantees exactly one string, even if
                // submitFeedbackZenDesk completes without emitting. Its items are all "", so a
                // successful submission yields "".
                submitFeedbackZenDesk(
                    logs,
                    title,
                    description,
                    context
                )
                    .mergeWith(Observable.just(""))
                    .reduce { t1, t2 -> t1 + t2 }
                    .toObservable()
            }
        } else {
            // Only an empty description is rejected here. A whitespace-only description passes,
            // and submitFeedbackZenDesk later replaces it with a default text.
            Observable.error(
                DataDoNotExistException(
                    RFAppConstant.LANG.getText("min_character_warning")
                )
            )
        }

    // submit zendesk feedback
    override fun submitFeedbackZenDesk(
        logs: List<S3UploadFile>, title: String,
        description: String,
        context: Context
    ): Observable<String> = Observable.create { emitter ->
        val requestProvider: RequestProvider = (Support.INSTANCE.provider()?.requestProvider()
            ?: return@create emitter.onError(Throwable("Zendesk not initialized")))

        // Both providers must exist, meaning Support has been initialized; otherwise the
        // Observable fails with "Zendesk not initialized" before any upload starts.
        val uploadProvider = Support.INSTANCE.provider()?.uploadProvider() ?: return@create emitter.onError(Throwable("Zendesk not initialized"))

        // convert logs to mutable list
        val mutable = logs.toMutableList()

        // convert feedback logs to observable
        mutable.toObservable().subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // Each log uploads concurrently. A failed upload emits "" instead of an error, and
                // the blank filter below drops it, so a failed attachment never fails the request.
                // Successful uploads yield their tokens, which are gathered into one list before
                // the request is built.
                return@flatMap Observable.create<String> { emitter ->
                    uploadProvider.uploadAttachment(
                        it.uploadName,
                        it.file,
                        it.uploadType ?: "text/plain",
                        object : ZendeskCallback<UploadResponse>() {
                            override fun onError(error: ErrorResponse?) {
                                emitter.onNext("")
                                emitter.onComplete()
                            }

                            override fun onSuccess(r: UploadResponse?) {
                                emitter.onNext(r?.token ?: "")
                                emitter.onComplete()
                            }
                        })
                }
            }
            .filter { !it.isBlank() }
            .toList().toObservable()
            .observeOn(Schedulers.io())
            // attempt to upload data
            .flatMap { attachedTokens ->
                val request = CreateRequest()
                // The subject is the localized label, the title, reportFrom and a user id in
                // parentheses; the id falls back to RFConstant.userId and then "Anonymous". For
                // example, title "Crash" with a blank reportFrom and both ids blank gives "<label>
                // : Crash (Anonymous)".
                request.subject = "${RFAppConstant.LANG.getText("frag_feedback_select_auto_report")} : $title ${reportFrom}(${RFUserProvider.currentUser().userId.let {
                    if (it.isBlank())
                        RFConstant.userId.let { id ->
                            if (id.isNotBlank()) {
                                id
                            } else "Anonymous"
                        }
                    else it
                }})"
                // A blank description, including a whitespace-only one, is replaced by a fixed
                // text.
                request.description = if (description.isNotBlank()) description else "No comment from user"

                // The same two tags are set on every request built here.
                val tags = arrayListOf("Android")

                tags.add(
                    "server_decided"
                )
                request.tags = tags



                // Sets four custom fields, keyed by the numeric ids as given: the creator id (with
                // the same fallback as the subject), the user's name, the fixed value "bug", and
                // the user's email.
                request.customFields = arrayOf(
                    CustomField(
                        360044125432,
                        RFUserProvider.currentUser().userId.let {
                            if (it.isBlank())
                                RFConstant.userId.let { id ->
                                    if (id.isNotBlank()) {
                                        id
                                    } else "Anonymous"
                                }
                            else it
                        }
                    ), // Creator id
                    CustomField(
                        360044731911,
                        RFUserProvider.currentUser().name
                    ), // Name
                    CustomField(360045299192, "bug"),
                    CustomField(
                        360044203151,
                        RFUserProvider.currentUser().email
                    )
                ).toList()

                // Created only after every upload has finished or failed, because toList gathers
                // the tokens first.
                Observable.create<String> { emitter ->
                    requestProvider.createRequest(
                        request,
                        object : ZendeskCallback<Request>() {
                            override fun onError(error: ErrorResponse) {
                                RFLog.e(
                                    this@MainInteractor::class.java.simpleName,
                                    "::ZendeskCallback",
                                    Error(error.reason)
                                )

                                // A non-HTTP error carries the Zendesk reason. An HTTP error is
                                // reported as a SocketTimeoutException whose message is the Wi-Fi
                                // text when Wi-Fi is connected and the general network text
                                // otherwise.
                                emitter.tryOnError(
                                    if (error.isHTTPError.not()) Error(error.reason) else {
                                        if (RFNetworkHolder(context).isWifiConnected) {
                                            SocketTimeoutException(RFAppConstant.LANG.getText("general_error_wifi_desc"))
                                        } else {
                                            SocketTimeoutException(RFAppConstant.LANG.getText("general_error_network_desc"))
                                        }
                                    }
                                )
                            }

                            override fun onSuccess(r: Request) {
                                // emit the created request id
                                emitter.onNext(r.id!!)
                                emitter.onComplete()
                            }
                        }
                    )
                }
            }.subscribe(object : Observer<String> {
                // The outer observer forwards completion and errors. Each created request id
                // becomes "" on the outer emitter, so callers learn of success only through
                // completion.
                override fun onComplete() {
                    emitter.onComplete()
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: String) {
                    emitter.onNext("")
                }

                override fun onError(e: Throwable) {
                    emitter.onError(e)
                }
            })
    }

    /**
     * Delegates to the core; a null incentive is passed through as given.
     */
    override fun getIncentiveStatus(incentive: RFIncentive?): RFIncentive.Status? =
        LanteTix.get().getIncentiveStatus(incentive)

    override fun getIncentiveMessage(incentive: RFIncentive): String? =
        LanteTix.get().getIncentiveMessage(incentive)

    override fun getIncentiveInRange(): RFIncentive? {
        // The location comes from the cached fix, then from RFLocationHolder; with neither, the
        // result is null. Only the first in-range incentive from the core is used, so callers see
        // at most one.
        val lastlocation = lastLocation ?: RFLocationHolder.getLastLocation() ?: return null
        return LanteTix.get().getIncentiveInRange(lastlocation).firstOrNull()
    }

    override fun getIncentives(): Collection<RFIncentive> {
        // Restrictions are checked at the current trip's start location when there is one, else at
        // the cached fix, else at RFLocationHolder's fix. With none of these, the result is empty.
        val startLocation = RFTripProvider.currentTrip()?.startLocation ?: this.lastLocation ?: RFLocationHolder.getLastLocation() ?: return listOf()
        val incentives = RFIncentiveProvider.get().getIncentives()
        return incentives.filter {
            it.isRestrictionQualified(startLocation.latitude, startLocation.longitude)
        }
    }

    override fun getAllIncentives(): List<RFIncentive> = RFIncentiveProvider.get().getAllIncentives()

    /**
     * An in-range incentive always wins; only without one is the closest found by scanning the
     * core's incentives.
     */
    override fun getIncentiveClosest(): RFIncentive? {
        val lastlocation = lastLocation ?: RFLocationHolder.getLastLocation()
        // return the closest incentive if at least one
        return getIncentiveInRange() ?: when {
            // With no location there is no distance to compare, so the result is null. An empty
            // incentive list also yields null through firstOrNull.
            lastlocation == null -> null
            else -> LanteTix.get().incentives.let { incentives ->
                incentives.firstOrNull()?.let { firstIncentives ->
                    incentives.drop(1).fold(firstIncentives) { currentIncentive, emitterIncentive ->
                        val currentIncentiveDistance = currentIncentive.displayPoints.map {
                            lastlocation.distanceTo(it.position.latitude, it.position.longitude)
                        }.minOrNull() ?: Float.MAX_VALUE

                        val emitterIncentiveDistance = emitterIncentive.displayPoints.map {
                            lastlocation.distanceTo(it.position.latitude, it.position.longitude)
                        }.minOrNull() ?: Float.MAX_VALUE

                        // Each incentive's distance is that of its nearest display point; an
                        // incentive without display points counts as Float.MAX_VALUE. On a tie,
                        // the earlier incentive is kept. For example, A with points at 300 and 120
                        // has distance 120 and B with one point at 200 has 200, so A is kept.
                        when {
                            currentIncentiveDistance > emitterIncentiveDistance -> emitterIncentive
                            else -> currentIncentive
                        }
                    }
                }
            }
        }
    }

    override fun isIncentiveNotified(incentive: RFIncentive?): Boolean =
        LanteTix.get().isIncentiveNotified(incentive)

    /**
     * A fresh list is built on each call. CAMERA is added only when the entry camera is not
     * bypassed, and USE_FULL_SCREEN_INTENT only on API level 29 (Q) and above.
     */
    override fun getRequiredPermissions(): MutableList<String> = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE
        ).apply {
            if (!RFAppConstant.APP_CONFIG.bypassEntryCamera)
                add(Manifest.permission.CAMERA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(Manifest.permission.USE_FULL_SCREEN_INTENT)
            }
        }

    override fun getCameraPermissions(): MutableList<String> = arrayListOf(
            Manifest.permission.CAMERA
        )

    /**
     * Runs on an io thread for each service event. Only LOCATION_UPDATED is handled; other event
     * types are ignored.
     */
    fun serviceSubscription(event: EmitableEvent) {
        when (event.type) {
            // if we receive a location update keep the location and update the closest incentive
            EventTypes.LOCATION_UPDATED -> {
                // The event value must be an RFLocation, or the cast fails. The event is
                // re-emitted before the incentive state is recomputed, so listeners receive the
                // location first.
                val location = event.value as RFLocation
                lastLocation = event.value
                // emit the event
                emit(event)

                // In-range is a list of zero or one incentive from getIncentiveInRange, which now
                // sees the new cached location.
                val incentivesInnerRange = getIncentiveInRange()?.let { listOf(it) } ?: emptyList()
                val incentiveClosest = getIncentiveClosest()

                // The two containsAll calls compare membership regardless of order, and
                // INCENTIVE_UPDATE goes out only if the membership or the closest incentive
                // changed. For example, if the cache holds [A] with closest A and the new fix
                // gives [] with closest A, the lists differ and the update is emitted.
                if (!(incentivesInRange.containsAll(incentivesInnerRange)
                            && incentivesInnerRange.containsAll(incentivesInRange)
                            && closestIncentive == incentiveClosest)) {

                    // set the incentivesInRange
                    incentivesInRange = incentivesInnerRange

                    // set the new closest incentive
                    closestIncentive = incentiveClosest

                    // emit incentive update
                    emit(EventTypes.INCENTIVE_UPDATE)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Set to true by eventCallback.onResult and to false by onDestroy; onResume attaches the
     * callback only while it is false.
     */
    private var subscribed = false

    /**
     * Lazy, so one instance exists per interactor. The object detached in onDestroy is therefore
     * the same one attached in onResume.
     */
    private val eventCallback: LanteTixCallback.Events by lazy {
        object : LanteTixCallback.Events {

            override fun onResult(result: Boolean) {
                subscribed = true
            }

            /**
             * A failure to attach is ignored. subscribed stays false, so the next onResume
             * attaches again.
             */
            override fun onFailure(error: Throwable) {

            }

            override fun incentiveTriggered(incentive: RFIncentive, pointResult: RFIncentive.Status) {
                // The triggering incentive travels with the event; the point status is not
                // forwarded.
                this@MainInteractor.emit(EventTypes.INCENTIVE_TRIGGERED, incentive)
            }

            /**
             * These notifications are ignored here; incentive state is refreshed by location
             * updates and by the trip callbacks below.
             */
            override fun incentiveUpdated() {
            }

            override fun incentiveInRange(incentive: List<RFIncentive>) {
            }

            override fun incentiveNotify(incentive: RFIncentive, msg: String) {
            }

            /**
             * Trip start, recovery and termination each emit their own event first. Each then runs
             * the same in-range and closest comparison as a location update, emitting
             * INCENTIVE_UPDATE only on a change.
             */
            override fun tripStarted() {
                this@MainInteractor.emit(EventTypes.TRIP_ON_GOING)
                val incentiveInRange = getIncentiveInRange()?.let { listOf(it) } ?: emptyList()
                val incentiveClosest = getIncentiveClosest()

                if (!(incentivesInRange.containsAll(incentiveInRange)
                            && incentiveInRange.containsAll(incentivesInRange)
                            && closestIncentive == incentiveClosest)) {
                    // set the incentivesInRange
                    incentivesInRange = incentiveInRange
                    // set the new closest incentive
                    closestIncentive = incentiveClosest
                    // emit incentive update
                    emit(EventTypes.INCENTIVE_UPDATE)
                }
            }

            override fun tripRecovered() {
                this@MainInteractor.emit(EventTypes.TRIP_RECOVERED)
                val incentiveInRange = getIncentiveInRange()?.let { listOf(it) } ?: emptyList()
                val incentiveClosest = getIncentiveClosest()

                if (!(incentivesInRange.containsAll(incentiveInRange)
                            && incentiveInRange.containsAll(incentivesInRange)
                            && closestIncentive == incentiveClosest)) {
                    // set the incentivesInRange
                    incentivesInRange = incentiveInRange
                    // set the new closest incentive
                    closestIncentive = incentiveClosest

                    // emit incentive update
                    emit(EventTypes.INCENTIVE_UPDATE)
                }
            }

            override fun tripTerminated() {
                this@MainInteractor.emit(EventTypes.TRIP_TERMINATED)
                val incentiveInRange = getIncentiveInRange()?.let { listOf(it) } ?: emptyList()
                val incentiveClosest = getIncentiveClosest()

                if (!(incentivesInRange.containsAll(incentiveInRange)
                            && incentiveInRange.containsAll(incentivesInRange)
                            && closestIncentive == incentiveClosest)) {
                    // set the incentivesInRange
                    incentivesInRange = incentiveInRange
                    // set the new closest incentive
                    closestIncentive = incentiveClosest
                    // emit incentive update
                    emit(EventTypes.INCENTIVE_UPDATE)
                }
            }

            /**
             * Only the event is emitted; incentive state is not recomputed here.
             */
            override fun tripAutoClosed() {
                this@MainInteractor.emit(EventTypes.TRIP_AUTO_CLOSE)
            }

            override fun tripOccupancyChanged(occupancy: Int) {
                // The new occupancy count travels with the event.
                this@MainInteractor.emit(EventTypes.TRIP_OCC_UPDATE, occupancy)
            }

            override fun tripNotMoving() {
                this@MainInteractor.emit(EventTypes.TRIP_NOT_MOVING)
            }

            override fun tripNotMovingAdHoc() {
                this@MainInteractor.emit(EventTypes.TRIP_NOT_MOVING_AD_HOC)
            }

            override fun tripMovingAdHoc() {
                this@MainInteractor.emit(EventTypes.TRIP_MOVING_AD_HOC)
            }
        }
    }

}

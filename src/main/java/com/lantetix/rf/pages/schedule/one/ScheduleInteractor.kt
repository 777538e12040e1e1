/*
 * Builds, saves and deletes one travel schedule, and turns typed address fragments into Places
 * autocomplete suggestions. Setters edit an RFSchedule.Builder; saveSchedule then checks it and
 * sends a create call when no existing schedule was given, or an update call otherwise, each
 * mapped to a Boolean status. Address lookup goes through a lazily built PlacesClient.
 * feedAddressPartial opens an autocomplete session token and pushes placeId-to-(text, distance)
 * maps into a subject, and getAddress(placeId) sends that token with a place fetch and then clears
 * it, so the next typing starts a new session.
 */
package com.lantetix.rf.pages.schedule.one

import android.content.pm.PackageManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.services.providers.AddressProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.Date

/**
 * A null schedule means saving creates a new one; only a non-null schedule is updated or reaches
 * the server on delete.
 */
class ScheduleInteractor(rfActivity: RFActivity,
                         private val schedule: RFSchedule?,
                         scheduleBuilder: RFSchedule.Builder?): ScheduleContract.Interactor {

    /**
     * An injected builder wins; otherwise one is made from the schedule, which is null for a new
     * schedule.
     */
    override val builder = scheduleBuilder ?: RFSchedule.Builder(schedule)

    /**
     * getAddress(LatLng) reads this with !!, so it needs the activity still reachable when called.
     */
    private val activityWeak: WeakReference<RFActivity?> = WeakReference(rfActivity)
    // The Places API key is read from the manifest meta-data
    private val placeClient: PlacesClient by lazy {
        val applicationInfo =
            rfActivity.packageManager.getApplicationInfo(
                rfActivity.applicationContext.packageName,
                PackageManager.GET_META_DATA)
        // A missing entry gives the text "null" through toString rather than failing here.
        val apiKey = applicationInfo.metaData["com.google.android.geo.API_KEY"].toString()
        // initialize has to run before createClient; both run once, on the first use of
        // placeClient.
        Places.initialize(rfActivity.applicationContext, apiKey)
        Places.createClient(rfActivity)
    }
    /**
     * Maps placeId to the full text and the distance in meters, with -1 when the distance is
     * unknown. A PublishSubject replays nothing, so subscribers only see maps emitted after they
     * subscribe.
     */
    private val autoCompleteOutput: PublishSubject<Map<String, Pair<String, Int>>> by lazy { PublishSubject.create<Map<String, Pair<String, Int>>>() }
    /**
     * Gathers placeId-to-text for every prediction emitted; the shown code adds entries and never
     * removes them.
     */
    private val autoCompletePool: HashMap<String, String> by lazy { HashMap<String, String>() }
    /**
     * Shared by feedAddressPartial and getAddress; non-null means an autocomplete session is open.
     */
    private var autoCompleteToken: AutocompleteSessionToken? = null

    override fun saveSchedule(): Observable<Boolean> {
        return (if (schedule == null) { createSchedule() } else { updateSchedule() })
    }

    override fun deleteSchedule(): Observable<Boolean> {
        // With no saved schedule there is nothing on the server to delete, so this emits false
        // instead of an error.
        return if (schedule == null) { Observable.just<Boolean>(false) } else {
            RFHttpsProvider.get()
                .deleteScheduleCall(
                    RFScheduleHttp.Body.Delete(
                        schedule.id
                    )
                )
                .observeOn(Schedulers.io())
                .map {
                    it.status
                }
        }
    }

    override fun setName(name: String?) { builder.name = name }

    override fun setDeparture(latLng: LatLng, address: String) { builder.setDeparture(latLng, address) }

    override fun setArrival(latLng: LatLng, address: String) { builder.setArrival(latLng, address) }

    override fun setSchedule(dayOfWeek: RFSchedule.WeekDay, hourOfDay: Int, minutes: Int) {
        builder.setSchedule(dayOfWeek, hourOfDay, minutes)
    }

    override fun setSchedule(date: Date) { builder.setSchedule(date) }

    override fun clearSchedule(dayOfWeek: RFSchedule.WeekDay) { builder.clearSchedule(dayOfWeek) }

    override fun swapAddress(): Pair<String?, String?> { return builder.swapAddress() }

    override fun getAddress(latLng: LatLng): Observable<String> {
        return AddressProvider.latLngToAddressString(activityWeak.get()!!, latLng.latitude, latLng.longitude, true)
    }

    override fun getAddress(placeId: String): Observable<Pair<LatLng, String>> {
        return Observable.create<Pair<LatLng, String>> { e ->
            val fetchPlaceRequestBuilder = FetchPlaceRequest.builder(placeId, listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))
            // Sending the session token with the fetch closes the session; clearing it makes the
            // next feedAddressPartial create a fresh token.
            if (autoCompleteToken != null) { fetchPlaceRequestBuilder.sessionToken = autoCompleteToken }
            autoCompleteToken = null
            val locationRequest = fetchPlaceRequestBuilder.build()
            placeClient.fetchPlace(locationRequest).addOnSuccessListener { result ->
                e.onNext(Pair(result.place.latLng!!, result.place.address!!))
                e.onComplete()
            }.addOnFailureListener {
                // Unlike autocomplete, a failed fetch reaches the subscriber as an error.
                RFLog.e(this::class.java.simpleName, "getAddress", it)
                e.onError(it)
            }
        }
    }

    override fun subscribeAddressAutoFill(): Observable<Map<String, Pair<String, Int>>> {
        return autoCompleteOutput.hide()
    }

    /**
     * Synchronized so that calls on different threads do not each create their own session token.
     */
    @Synchronized
    override fun feedAddressPartial(partial: String) {
        if (autoCompleteToken == null) {
            autoCompleteToken = AutocompleteSessionToken.newInstance()
        }
        // Copied to a local so the request keeps the token current at call time, even if
        // getAddress clears the field before the async work runs.
        val sessionToken = autoCompleteToken
        Observable.create<List<AutocompletePrediction>> { emitter ->
            val findAutocompletePredictionsRequestBuilder =
                FindAutocompletePredictionsRequest.builder()
                    .setSessionToken(sessionToken)
                    .setCountries("US", "CA")
                    .setOrigin(
                        RFLocationHolder.lastLocation!!.run {
                            LatLng(latitude, longitude)
                        }
                    )
                    .setQuery(partial)
            val locationRequest = findAutocompletePredictionsRequestBuilder.build()
            placeClient.findAutocompletePredictions(locationRequest).addOnSuccessListener { result ->
                emitter.onNext(result.autocompletePredictions)
                emitter.onComplete()
            }.addOnFailureListener {
                RFLog.e(this::class.java.simpleName, "feedAddress", it)
                // A failure still emits an empty list, so subscribers get an empty map instead of
                // a stream error.
                emitter.onNext(listOf())
                emitter.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<List<AutocompletePrediction>> {
                // Kept so onComplete can dispose its own subscription once the single result has
                // arrived.
                private var d: Disposable? = null

                override fun onComplete() { if (d != null && !d!!.isDisposed) { d!!.dispose() } }
                override fun onSubscribe(d: Disposable) { this.d = d }
                override fun onError(e: Throwable) { RFLog.e(this@ScheduleInteractor::class.java.simpleName, "feeAddress.onError()", e) }
                override fun onNext(predictions: List<AutocompletePrediction>) {
                    val result = predictions.map {
                        // getFullText(null) gives plain text without styling. Example: a
                        // prediction with placeId "p1", text "12 Main St" and no distance becomes
                        // "p1" to ("12 Main St", -1); if two predictions share a placeId, toMap
                        // keeps the last.
                        it.placeId to Pair(it.getFullText(null).toString(), it.distanceMeters ?: -1)
                    }.toMap()
                    // Subscribers are notified before the pool is updated.
                    autoCompleteOutput.onNext(result)
                    autoCompletePool.putAll(result.mapValues { it.value.first })
                }
            })
    }

    /**
     * The request body is built first; if the builder throws, the exception is returned as an
     * error Observable rather than thrown.
     */
    private fun createSchedule(): Observable<Boolean> {
        val body =
            try { builder.toCreateBody(RFUserProvider.currentUser().userId) }
            catch (e: Throwable) { return Observable.error(e) }
        if (builder.depAddress == null || builder.depLatLng == null) { return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_dep"))) }
        if (builder.arvAddress == null || builder.arvLatLng == null) { return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_arv"))) }
        // Which schedule is required depends on config. With both modes on, a one-time date or at
        // least one weekly entry is needed; with only weekly, the timeline must not be empty; with
        // only one-time, a date is needed. With neither mode on, no schedule check runs.
        if (RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && builder.date == null
            && builder.timeline.isEmpty()) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        if (RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && !RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && builder.timeline.isEmpty()) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        if (RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && !RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && builder.date == null) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        return RFHttpsProvider.get()
            .createUserSchedulesCall(body)
            .observeOn(Schedulers.io())
            .map {
                if (it.status) {
                    // On success the new schedule, carrying the server's id, is added to the
                    // current user's in-memory list.
                    RFUserProvider.currentUser().schedules.add(builder.toSchedule(it.scheduleId))
                    true
                } else { false }
            }
    }

    /**
     * Same address and schedule checks as createSchedule, but no body is built until they pass.
     */
    private fun updateSchedule(): Observable<Boolean> {
        if (builder.depAddress == null || builder.depLatLng == null) { return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_dep"))) }
        if (builder.arvAddress == null || builder.arvLatLng == null) { return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_arv"))) }
        if (RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && builder.date == null
            && builder.timeline.isEmpty()) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        if (RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && !RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && builder.timeline.isEmpty()) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        if (RFConstant.APP_CONFIG.scheduleOneTimeEnabled
            && !RFConstant.APP_CONFIG.scheduleWeeklyEnabled
            && builder.date  == null) {
            return Observable.error<Boolean>(DataDoNotExistException(RFConstant.LANG.getText("frag_schedule_save_err_no_schedule")))
        }
        // saveSchedule only routes here when schedule is set; the elvis gives a non-null local for
        // use in the map below.
        val scheduleTemp = schedule ?: return Observable.just(false)
        val body = scheduleTemp.applyChanges(builder).toUpdateBody(RFUserProvider.currentUser().userId)
        return RFHttpsProvider.get()
            .updateScheduleCall(body)
            .observeOn(Schedulers.io())
            .map {
                // The server returns a new id, which is written back so later updates and deletes
                // use it.
                if (it.status) { scheduleTemp.id = it.newScheduleId; true }
                else { false }
            }
    }
}

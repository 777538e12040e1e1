/*
 * Listens for location events from the service presenter and republishes each one. It also fetches
 * incentives near a point, but only for the first point or one at least 25 km from the last point
 * fetched. Each incentive is flattened into id-tagged shape pairs, and the merged list is pushed
 * onto the same output stream as the locations, so subscribers must check each item's type. Text
 * descriptions are cached by incentive id for getItem. retrieveLock and @Synchronized let only one
 * lookup run at a time, and onDestroy releases GPS and all subscriptions.
 */
package com.lantetix.rf.pages.debugsets.inspector

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.TypeAdapter
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFHttpsProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class InspectorInteractor(context: Context) : InspectorContract.Interactor {
    
    companion object {
        private const val LIMITER_URL = "https://limiter.api.example/"
    }
    
    /**
     * Holds the location subscription and every lookup subscription; clear() in onDestroy disposes
     * them but leaves the container reusable.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    /**
     * Keyed by incentive id, filled as a side effect of retrieveIncentives' mapping, and read by
     * getItem.
     */
    private val descriptions by lazy { HashMap<String, String>() }
    private val shapes by lazy { ArrayList<Pair<String, Any>>() }
    /**
     * A BehaviorSubject replays the latest item to new subscribers; it carries both RFLocation
     * values and shape lists.
     */
    private val output by lazy { BehaviorSubject.create<Any>() }
    private var lastLatLng: LatLng? = null
    /**
     * True while a lookup is in flight; every exit path of getDetailsOfLatLng's subscription
     * resets it.
     */
    private var retrieveLock = false
    private var trackingClass = 1
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    init {
        // Only LOCATION_UPDATED events are handled; the error callback is empty, so an error ends
        // this subscription without a log.
        RFServicePresenter.get()?.toSubscribe()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({ event ->
                if (event.type == EventTypes.LOCATION_UPDATED) {
                    val location = event.value as RFLocation
                    output.onNext(location)
                    onLocationUpdate(location)
                }
            }, {})
            ?.let { gcDisposable.add(it) }
        
        // Paired with keepGpsOn(false) in onDestroy.
        RFServicePresenter.get()?.keepGpsOn(true)
    }
    
    override fun onDestroy() {
        RFServicePresenter.get()?.keepGpsOn(false)
        descriptions.clear()
        shapes.clear()
        gcDisposable.clear()
    }
    
    /**
     * hide() stops callers from casting back to the subject and pushing items into it.
     */
    override fun toObservable(): Observable<Any> = output.hide()
    
    /**
     * An unknown id yields a new bare Any instead of null.
     */
    override fun getItem(id: String): Any = descriptions[id] ?: Any()
    
    @Synchronized override fun getDetailsOfLatLng(latLng: LatLng) {
        // The lock is taken before the distance check, which is why the early return below must
        // clear it again.
        if (retrieveLock) return else retrieveLock = true
    
        // distanceBetween writes metres into the first array slot; with no previous point the
        // distance is Float.MAX_VALUE, so the first call always fetches.
        val distance = lastLatLng?.run {
            val distance = FloatArray(1)
            Location
                .distanceBetween(latLng.latitude, latLng.longitude, latitude, longitude, distance)
            distance.first()
        } ?: Float.MAX_VALUE
        
        // For example, a point 10 km from the last fetched one gives 10000 < 25000 and is skipped,
        // while one 30 km away fetches. lastLatLng changes only when a fetch goes ahead, so
        // distance is measured from the last fetched point.
        if (distance < 25000f) {
            retrieveLock = false
            return
        }
        lastLatLng = latLng
        
        // Merging this empty list guarantees that reduce sees at least one item, so it emits a
        // list even if the HTTP call emits nothing.
        var pendingObservable = Observable.just<List<Pair<String, Any>>>(listOf())

        gcDisposable.add(retrieveIncentives(latLng.latitude, latLng.longitude)
            .subscribeOn(Schedulers.io())
            .mergeWith(pendingObservable)
            .observeOn(Schedulers.io())
            .reduce { t1: List<Pair<String, Any>>, t2: List<Pair<String, Any>> ->
                ArrayList<Pair<String, Any>>(t1).apply { addAll(t2) }
            }
            .subscribe(
                {
                    output.onNext(it)
                    retrieveLock = false
                },
                {
                    RFLog.e("InspectorInteractor", "getDetailsOfLatLng", it)
                    retrieveLock = false
                },
                { retrieveLock = false }
            ))
    }
    
    override fun uploadIncentive(pendings: Collection<RFIncentive.Builder>): Observable<Boolean> = Observable.just(false)


    /**
     * Maps each response to one list: every incentive is turned into its shape pairs, and the fold
     * concatenates them.
     */
    private fun retrieveIncentives(lat: Double, lng: Double): Observable<List<Pair<String, Any>>> = RFHttpsProvider
        .get()
        .retrieveIncentiveCall(lat, lng)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { incentive ->
            incentive.map { it: RFIncentiveHttp.IncentiveHttp ->
                
                //region description
                val offerDescriptions = mutableListOf<String>()
                // Each offer becomes two tab-indented lines, using the "en" entry of its
                // descriptions map.
                it.offers.forEach { offer ->
                    offerDescriptions += "\toccupancy: ${offer.occReq}\n\toffer: ${offer.descriptions?.get("en")}"
                }
                
                // reduce throws on an empty list, hence the check; two offers "a" and "b" join as
                // "a\n---\nb".
                val desc = if (offerDescriptions.isEmpty()) "" else offerDescriptions.reduce {
                    acc: String, s: String ->
                    acc +  "\n---\n" + s
                }
                
                // A repeated id overwrites the earlier description.
                descriptions[it.id] = "id: ${it.id}\n" +
                    "name: ${it.name}\n" +
                    "direction: ${it.direction}\n" +
                    "offers: \n${desc}"
                //endregion
                
                val droppables = mutableListOf<Pair<String, Any>>()
                // Every pair carries the incentive id so consumers can group shapes and look up
                // descriptions via getItem.
                it.displayPoints.forEach { point -> droppables += it.id to point }
                
                val ips = mutableListOf<Pair<String, Any>>()
                it.innerPolygons.forEach { polygon -> ips += it.id to polygon }
                
                val ops = mutableListOf<Pair<String, Any>>()
                // The outer polygon is added point by point, while inner and trigger polygons are
                // added whole.
                it.outerPolygon.forEach { point -> ops += it.id to point }
                
                val tps = mutableListOf<Pair<String, Any>>()
                it.triggerPolygons.forEach { polygon -> tps += it.id to polygon }
                
                // Order within an incentive: display points, inner polygons, outer points, trigger
                // polygons.
                ArrayList<Pair<String, Any>>()
                    .apply {
                        addAll(droppables)
                        addAll(ips)
                        addAll(ops)
                        addAll(tps)
                    }
            }
            .fold(mutableListOf<Pair<String, Any>>()) { acc, t2 ->
                acc.apply { this.addAll(t2) }
            }
        }
    
    /**
     * Location updates go through the same lock and distance gate as direct calls.
     */
    private fun onLocationUpdate(location: RFLocation) =
        getDetailsOfLatLng(LatLng(location.latitude, location.longitude))
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    private class HttpResponse<T>(
        @SerializedName("ResponseCode") @Expose val code: Int,
        @SerializedName("ExecutedVersion") @Expose val version: String,
        @SerializedName("Message") @Expose val message: String,
        @SerializedName("Payload") @Expose val data: T
    )
    
    /**
     * env defaults to "production" when not given.
     */
    private class LimiterRequest(
        @SerializedName("lat") @Expose val latitude: Double,
        @SerializedName("long") @Expose val longitude: Double,
        @SerializedName("environment") @Expose val env: String = "production"
    )
    
    private class LimiterResponse(
        @SerializedName("tracking_class") @Expose val trackingClass: Int,
        @SerializedName("tracking_polygon") @Expose val trackingPolygons: List<List<DoubleArray>>?
    )
    
    /**
     * Writes {"lat": …, "lng": …}; reading also accepts "long" and "lon" for longitude.
     */
    class LatLngAdapter : TypeAdapter<LatLng>() {
        override fun write(writer: JsonWriter?, value: LatLng?) {
            writer?.beginObject()
            writer?.name("lat")?.value(value?.latitude as Number?)
            writer?.name("lng")?.value(value?.longitude as Number?)
            writer?.endObject()
        }
        
        override fun read(reader: JsonReader?): LatLng? {
            reader?.beginObject()
            
            // A missing key leaves Double.MAX_VALUE, which is passed to the LatLng constructor as
            // is.
            var lat = Double.MAX_VALUE
            var lng = Double.MAX_VALUE
            
            while (reader?.hasNext() == true) {
                // A non-name token yields "", which falls through to skipValue.
                val name = if (reader.peek() == JsonToken.NAME) reader.nextName() else ""
    
                when (name) {
                    "lat" -> lat = reader.peek().run { reader.nextDouble() }
        
                    "lng", "long", "lon" -> lng = reader.peek().run { reader.nextDouble() }
                    
                    // values of unknown keys are skipped so the reader keeps advancing
                    else -> reader.skipValue()
                }
            }
            
            // The closing brace is consumed after the LatLng is built, leaving the reader
            // positioned after this object.
            return LatLng(lat, lng)
                .apply { reader?.endObject() }
        }
    }
    
}

/*
 * Connects a location source to the LanteTix SDK. The init block subscribes to the location
 * holder's event stream on the IO scheduler, passes location fixes to the SDK and re-emits chosen
 * events to this class's listeners. SDK callbacks attached at construction become EmitableEvent
 * values, and the SDK's realtime trip updates are written to, or removed from, RFLiveTrip
 * documents keyed by trip id. The latest instance sits in a static field so the companion's
 * mock-location hook can reach its holder; onDestroy clears that field and shuts down the
 * providers and caches.
 */
package com.lantetix.rf.services

import android.content.Context
import android.location.Location
import com.google.firebase.firestore.GeoPoint
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFChatProvider
import com.lantetix.rf.services.providers.RFFirestoreProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.command.RFCommandProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class RFServiceInteractor(private val serviceContext: Context) : EmitableClass(), RFServiceContract.Interactor {
    companion object {
        /**
         * Set in init and cleared in onDestroy; holds only the latest instance, so a second
         * construction replaces the first.
         */
        private var sINSTANCE: RFServiceInteractor? = null

        /**
         * Feeds a location straight into the holder as if the platform had reported it; does
         * nothing when no instance is alive.
         */
        fun testSendMockLocation(location: Location) {
            sINSTANCE?.locationHolder?.onLocationChanged(location)
        }
    }

    private val locationHolder = RFLocationHolder(serviceContext, true)
    /**
     * Collects every subscription made here; clearing it in onDestroy disposes them all.
     */
    private val gcDisposable by lazy { CompositeDisposable() }


    init {
        sINSTANCE = this

        // The retry predicate returns true for every error, so upstream errors cause a
        // resubscription instead of reaching the error handler below.
        val locationDisposable: Disposable = locationHolder.toObservable()
            .subscribeOn(Schedulers.io())
            .retry{it:Throwable->
                RFLog.e("locationDisposable", "onErrorRetry()", it)
                true}
            .observeOn(Schedulers.io())
            .subscribe({
                // Catching here keeps one bad event, such as a failed cast, from ending the
                // subscription.
                try {
                    locationObserver(it)
                } catch (t:Throwable) {
                    RFLog.e("locationDisposable", "onNext()", t)
                }
            }, {
                RFLog.e("locationDisposable.onError()", it)
            })

        gcDisposable.add(locationDisposable)
        // Registers the SDK listener and the pair of functions the SDK calls to publish a trip's
        // live position and to end it; the lambda passes its arguments through unchanged.
        `LanteTix`.get().attachEventCallback(sdkEventsCallback())
        `LanteTix`.get().attachRealtimeLocationUpdater({tripId:String, lat:Double, lng:Double, bearing:Float, speed:Float, distance:Float, occupancy:Int -> realtimeLocationUpdate(tripId, lat, lng, bearing, speed, distance, occupancy)}, ::realtimeLocationConclude)
    }

    /**
     * Stops the location stream before destroying the holder, then closes each provider. The log
     * is saved before the user cache is cleared, and the parent is destroyed last.
     */
    override fun onDestroy() {
        sINSTANCE = null
        gcDisposable.clear()
        locationHolder.onDestroy()
        RFAuthProvider.onDestory()
        RFHttpsProvider.close()
        RFChatProvider.close()
        RFCommandProvider.onDestroy()
        RFLog.saveLog(serviceContext)
        RFUser.clearCache()
        TTSProvider.close()
        super.onDestroy()
    }

    override fun keepGpsOn(keptOn: Boolean) {
        // High accuracy is always requested; keptOn is not used
        locationHolder.setAccuracy(true)
    }
    
    override fun hasAudit(): Boolean = `LanteTix`.get().auditCandidates.isNotEmpty()

    override fun isInTrip(): Boolean = `LanteTix`.get().isTripExist()

    /**
     * With zero occupancy the SDK is not consulted and the status is ELIGIBLE. Otherwise a null
     * from the SDK becomes PENDING; for example, occupancy 2 with a null SDK status gives PENDING.
     */
    override fun getIncentiveStatus(incentive: RFIncentive): RFIncentive.Status =
        if(`LanteTix`.get().currentOccupancy() == 0) {
            RFIncentive.Status.ELIGIBLE
        } else {
            `LanteTix`.get().getIncentiveStatus(incentive)
                ?: RFIncentive.Status.PENDING
        }
    /**
     * A missing message becomes an empty string.
     */
    override fun getIncentiveMessage(incentive: RFIncentive): String {
        return `LanteTix`.get().getIncentiveMessage(incentive) ?: ""
    }

    /**
     * Only location fixes reach the SDK, and the SDK is updated before listeners see the fix.
     * Permission, enable/disable and GPS strength events are only re-emitted, and every other type
     * is dropped.
     */
    private fun locationObserver(e: EmitableEvent) {
        when(e.type) {
            EventTypes.LOCATION_UPDATED -> {
                // This cast throws if a LOCATION_UPDATED event carries another value type; the
                // caller's try block logs the error.
                val loc = e.value as RFLocation
                `LanteTix`.get().updateLocation(loc, null)
                emit(e)
            }
            EventTypes.PERMISSION_REQUEST, EventTypes.LOCATION_DISABLED, EventTypes.LOCATION_ENABLED, EventTypes.GPS_STRENGTH-> emit(e)
            else -> {}
        }
    }

    /**
     * Writes the trip's live document with the position as a GeoPoint, the time of the call as
     * last_update, the cumulative distance and the occupant count.
     */
    fun realtimeLocationUpdate(tripId: String, lat: Double, lng:Double, bearing:Float, speed:Float, distance:Float, occupancy: Int) {
        RFFirestoreProvider.get().write("RFLiveTrip", tripId, mapOf("current_location" to GeoPoint(lat, lng),
                "bearing" to bearing,
                "speed" to speed,
                "last_update" to Date(),
                "cumdistance" to distance,
                "occupants" to occupancy
        ))
    }

    /**
     * Deletes the trip's live document, then drops any subscription to it.
     */
    fun realtimeLocationConclude(tripId: String) {
        RFFirestoreProvider.get().remove("RFLiveTrip", tripId)
        RFFirestoreProvider.get().unsubscribe("RFLiveTrip", tripId)
    }

    /**
     * TRIP_TERMINATING is emitted when this method is called, before any subscription. The SDK
     * call runs only on subscribe, and again for each subscriber. A result is emitted once and
     * then the stream completes; tryOnError drops a failure if the subscriber has already
     * disposed.
     */
    override fun terminateTrip(): Observable<Boolean> {
        emit(EventTypes.TRIP_TERMINATING, null)

        return Observable.create { emit ->
            `LanteTix`.get().terminateTrip(
                RFConstant.lastLocation!!,
                callback = object :LanteTixCallback.Result<Boolean> {
                    override fun onResult(result: Boolean) {
                        emit.onNext(result)
                        emit.onComplete()
                    }
                    override fun onFailure(error: Throwable) {
                        emit.tryOnError(error)
                    }
                }
            )
        }
    }

    private fun sdkEventsCallback(): LanteTixCallback.Events {
        // Turns each SDK trip or incentive callback into one event type; callbacks with empty
        // bodies emit nothing.
        return object : LanteTixCallback.Events {
            override fun incentiveUpdated() {
            }
            override fun incentiveTriggered(incentive: RFIncentive, status: RFIncentive.Status) {
                // The message is paired with the incentive as returned, so it may be null here,
                // unlike in getIncentiveMessage.
                var msgNotification  = `LanteTix`.get().getIncentiveMessage(incentive)
                emit(EmitableEvent(EventTypes.INCENTIVE_TRIGGERED, Pair(incentive,  msgNotification)))
            }

            override fun incentiveNotify(incentive: RFIncentive, msg: String) {
            }
            override fun incentiveInRange(incentive: List<RFIncentive>) {
                emit(EmitableEvent(EventTypes.INCENTIVE_IN_RANGE, incentive))
            }

            override fun tripStarted() {
                emit(EmitableEvent(EventTypes.TRIP_ON_GOING, null))
            }
            override fun tripRecovered() {
                emit(EmitableEvent(EventTypes.TRIP_RECOVERED, null))
            }
            override fun tripTerminated() {
                emit(EmitableEvent(EventTypes.TRIP_TERMINATED, null))
            }
            override fun tripAutoClosed() {
                emit(EmitableEvent(EventTypes.TRIP_AUTO_CLOSE, null))
            }
            override fun tripOccupancyChanged(occupancy: Int) {
                emit(EmitableEvent(EventTypes.TRIP_OCC_UPDATE, occupancy))
            }
            override fun tripNotMoving() {
                emit(EmitableEvent(EventTypes.TRIP_NOT_MOVING, null))
            }
            override fun tripNotMovingAdHoc() {
                emit(EmitableEvent(EventTypes.TRIP_NOT_MOVING_AD_HOC, null))
            }
            override fun tripMovingAdHoc() {
            }

            override fun onResult(result: Boolean) {
            }
            override fun onFailure(error: Throwable) {
            }
        }
    }
}

/*
 * Bridges the map screen to the core trip and incentive services and republishes their events
 * through its own emitter. onResume attaches a callback to the LanteTix core and subscribes once
 * to the service presenter's stream. It then replays the last known location and, when a trip
 * exists, its recovery and current occupancy. onDestroy completes the emitter, clears the
 * subscriptions and detaches the callback. The location cached from service events serves as a
 * fallback when incentives are filtered or reclaimed, while the queries read the current trip and
 * incentive provider on each call.
 */
package com.lantetix.rf.pages.main.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes.*
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFLocationHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class MapInteractor(private val context: Context) : EmitableClass(), MapContract.Interactor {
    /**
     * Holds the service subscription so that onDestroy can dispose of it in one step.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    /**
     * Lazy, so that attach and detach both receive the same callback object.
     */
    private val eventCallback by lazy { initEventsCallback() }
    private var lastLocation: RFLocation? = null
    /**
     * Keeps repeated onResume calls from attaching and subscribing twice; onDestroy resets it so a
     * later onResume subscribes again.
     */
    private var isSubscribed = false
    private var initialLocationUpdated = false

    override fun onResume() {
        RFLog.d(javaClass.simpleName, "onResume()")
        initSubscription()

        // Replays the stored location so that listeners get a position before the next service
        // update arrives.
        lastLocation = RFLocationHolder.getLastLocation()
        lastLocation?.let { emit(LOCATION_UPDATED, it) }
        if(LanteTix.get().isTripExist()) {
            emit(TRIP_RECOVERED)
            emit(TRIP_OCC_UPDATE, LanteTix.get().currentOccupancy())
        }
    }
    override fun onDestroy() {
        RFLog.d(javaClass.simpleName, "onDestroy()")
        this.subject.onComplete()
        gcDisposable.clear()
        // The core may be closed already (closing the app), and then it holds no callbacks.
        LanteTix.INSTANCE?.detachEventCallback(eventCallback)
        isSubscribed = false
    }

    override fun getIncentive(id: String): RFIncentive? = LanteTix.get().incentives.find { it.id == id }
    override fun getIncentives(): Collection<RFIncentive> {
        val trip = RFTripProvider.currentTrip()
        // Picks the first available of the trip's start location, the cached location and the
        // holder's last location, and returns no incentives when none exists. During a trip, for
        // example, incentives are therefore filtered around where the trip started rather than
        // where the device is now.
        val location = trip?.startLocation ?: lastLocation ?: RFLocationHolder.getLastLocation() ?: return emptyList()

        return RFIncentiveProvider.get().getIncentives()
            .filter { it.isRestrictionQualified(location.latitude, location.longitude) }
    }
    override fun getIncentiveStatus(incentive: RFIncentive): RFIncentive.Status {
        val ipr = RFIncentiveProvider.get()
        // With no current trip, the status is computed for an occupancy of 0.
        val occupancy = RFTripProvider.currentTrip()?.occupancy ?: 0
        return ipr.getIncentiveStatus(incentive, occupancy)
    }
    override fun getIncentiveTriggerPoint(incentive: RFIncentive) =
        RFIncentiveProvider.get().getIncentiveTriggerPoint(incentive)?.let { LatLng(it.latitude, it.longitude) }
    override fun getIncentiveServerMsg(id: String): String? = RFIncentiveProvider.get().getServiceMsg(id)

    override fun getLastLocationObservable(): Observable<RFLocation> = RFLocationHolder.getLastLocationObservable(context)
    override fun reclaimIncentive(incentive: RFIncentive) {
        // With no current trip, nothing is claimed; otherwise the cached location is used first
        // and the holder's location second.
        val trip = RFTripProvider.currentTrip()?: return
        RFIncentiveProvider.get().claimIncentive(incentive, trip, lastLocation ?: RFLocationHolder.getLastLocation()!!, context, 0)
    }

    override fun hasEndAudit(): Boolean {
        // A missing trip, a null result and an empty candidate list all count as no end audit.
        val couldAudit = RFTripProvider.currentTrip()?.getAuditCandidates(2)
        return !couldAudit.isNullOrEmpty()
    }

    //-------------------------------------------
    // Initial All Listener/Subscription
    //-------------------------------------------
    private fun initSubscription() {
        if(isSubscribed) {
            RFLog.d(javaClass.simpleName, "initSuscription(false) due to already exist")
            return
        }

        isSubscribed = true

        LanteTix.get().attachEventCallback(eventCallback)

        // Both subscribing and observing use the io scheduler, so serviceObserver and its emits
        // run off the main thread. With no service presenter nothing subscribes, and only the core
        // callback feeds events. An error is logged and ends this subscription.
        val serviceDisp = RFServicePresenter.get()?.toSubscribe()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe(this::serviceObserver) {
                RFLog.e("MapInteractor", "serviceDisp", it)
            }
        serviceDisp?.let(gcDisposable::add)

        RFLog.d(javaClass.simpleName, "initSuscription(true)")
    }

    //-------------------------------------------
    // Initial All Subscriptions Listener Data
    //-------------------------------------------
    private fun serviceObserver(event: EmitableEvent) {
        when(event.type) {
            LOCATION_UPDATED -> {
                // Caches the location for getIncentives and reclaimIncentive before forwarding the
                // event unchanged.
                this.lastLocation = event.value as RFLocation
                if(!initialLocationUpdated) {
                    initialLocationUpdated = true
                }
                emit(event)
            }
            else -> {}
        }
    }

    private fun initEventsCallback() = object : LanteTixCallback.Events {
        // Marks the interactor as subscribed whenever the core reports a result, whatever its
        // value.
        override fun onResult(result: Boolean) { isSubscribed = true }
        override fun onFailure(error: Throwable) {}

        override fun incentiveInRange(incentive: List<RFIncentive>) {}
        override fun incentiveUpdated() { emit(INCENTIVE_UPDATE) }
        override fun incentiveTriggered(incentive: RFIncentive, status: RFIncentive.Status) {
            emit(INCENTIVE_TRIGGERED, incentive)
        }
        override fun incentiveNotify(incentive: RFIncentive, msg: String) {
            // Emits a pair of the incentive and its message.
            emit(INCENTIVE_NOTIFY, incentive to msg)
        }

        override fun tripStarted() { emit(TRIP_ON_GOING) }
        override fun tripRecovered() { emit(TRIP_RECOVERED) }
        override fun tripTerminated() { emit(TRIP_TERMINATED) }
        override fun tripAutoClosed() { emit(TRIP_AUTO_CLOSE) }
        override fun tripOccupancyChanged(occupancy: Int) {}
        override fun tripNotMoving() {}
        override fun tripMovingAdHoc() {}
        override fun tripNotMovingAdHoc() {}
    }

    //-------------------------------------------
    // Trip Events Observer
    //-------------------------------------------
    private fun tripEventObserver(event: EmitableEvent) {
        when(event.type) {
            TRIP_CREATING, TRIP_ON_GOING, TRIP_RECOVERED -> this.emit(event)
            TRIP_TERMINATING, TRIP_TERMINATED -> this.emit(event)
            TRIP_OCC_UPDATE -> emit(event)
            else -> {}
        }
    }

    private fun incentiveObserver(event: EmitableEvent) {
        when(event.type) {
            INCENTIVE_UPDATE, INCENTIVE_TRIGGERED, INCENTIVE_IN_RANGE -> emit(event)
            else -> { }
        }
    }
}

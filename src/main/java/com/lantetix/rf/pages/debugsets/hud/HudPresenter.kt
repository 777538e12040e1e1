/*
 * Feeds a debug HUD from RFServicePresenter's event stream. Each LOCATION_UPDATED event becomes
 * LiveData values for coordinates, speed, bearing, HOV state and a running mean of the gap between
 * fixes. onResume starts two subscriptions, the event stream and a one-second ticker, and onPause
 * disposes both, so the two calls must pair up. serverObserver and the ticker share lastLocation,
 * which links each fix to the one before it.
 */
package com.lantetix.rf.pages.debugsets.hud

import androidx.lifecycle.MutableLiveData
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.services.RFServicePresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.Pair

/**
 * MVP-Presenter for the debug HUD.
 *
 * Publishes location, speed, bearing, HOV state and the average gap
 * between location updates.
 */
class HudPresenter : HudContract.Presenter() {
    companion object {
        private const val TAG = "HudPresenter"
    }

    // List data-models for LiveData
    override val latLng: MutableLiveData<Pair<Double, Double>> = MutableLiveData()
    override val speed: MutableLiveData<Float> =  MutableLiveData()
    override val bearing: MutableLiveData<Float> = MutableLiveData()
    override val inHOVPolygon: MutableLiveData<Boolean> = MutableLiveData()
    override val lastLocationUpdate: MutableLiveData<Long> = MutableLiveData()
    override val locationUpdateGapAvg: MutableLiveData<Long> = MutableLiveData()

    /* Logic trackers */
    private val gcDisposable = CompositeDisposable()
    private var timerDisposable: Disposable? = null
    /**
     * Running mean of the gaps between consecutive fixes and the number of gaps it covers; onPause
     * does not reset either of them.
     */
    private var updateAvgTime: Long = 0
    private var updateAvgCount: Int = 0
    var lastLocation: RFLocation? = null

    override fun onResume() {
        // Events are handled on an io thread, which is why every update uses postValue. An
        // upstream error becomes a single UNDEFINED event, which serverObserver ignores, and the
        // stream then ends.
        RFServicePresenter.get()?.toSubscribe()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.onErrorReturnItem(EmitableEvent(EventTypes.UNDEFINED, null))
                ?.subscribe({ event-> serverObserver(event) }, { e: Throwable -> RFLog.e(TAG, e) })
                ?.also { disposable -> gcDisposable.add(disposable) }
        // Observable.interval ticks on RxJava's computation scheduler. Each tick posts the value
        // computed by ElapsedSinceLastLocation.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .map { ElapsedSinceLastLocation().invoke(it) }
                .subscribe({ elapsed -> lastLocationUpdate.postValue(elapsed) }, { e: Throwable -> RFLog.e(TAG, e) })
    }

    override fun onPause() {
        timerDisposable?.also { if(!it.isDisposed) it.dispose() }
        // clear disposes the event subscription but leaves the container usable, so the next
        // onResume can add to it again.
        gcDisposable.clear()
    }

    fun serverObserver(ee: EmitableEvent) {
        when(ee.type) {
            EventTypes.LOCATION_UPDATED -> (ee.value as RFLocation).also { location->
                // Change in location/speed/heading
                latLng.postValue(Pair(location.latitude, location.longitude))
                speed.postValue(location.speed)
                bearing.postValue(location.bearing)
                // HOV is true only when at least one incentive is in range and every one of them
                // is TYPE_HOV; an empty range gives false.
                RFIncentiveProvider.get().getIncentivesInRange().also { ins ->
                    // We are in HOV if we have incentives and they are all of type 1
                    val isHov = ins.isNotEmpty() && ins.all { it.type == RFIncentive.TYPE_HOV }
                    inHOVPolygon.postValue(isHov)
                }
                lastLocation?.also { ll->
                    val elapsedGap = location.time - ll.time
                    // Integer running mean, truncated. With a mean of 1000 over 2 gaps and a new
                    // gap of 1300, (2000 + 1300) / 3 gives 1100.
                    updateAvgTime = (updateAvgTime*updateAvgCount + elapsedGap)/(updateAvgCount+1)
                    // Only gaps are counted, the first location has none
                    updateAvgCount += 1
                }
                // Posted on every fix, so the first fix reports the initial 0 because no gap
                // exists yet.
                updateAvgTime.also { locationUpdateGapAvg.postValue(it) }
                lastLocation = location
            }
            else -> Unit
        }
    }

    /**
     * Strictly above 1, so a speed of exactly 1 does not count as motion.
     */
    override fun isInMotion(speed: Float) = speed > 1f

    private inner class ElapsedSinceLastLocation : (Long)->Long {
        override fun invoke(tick: Long): Long {
            // The tick count is ignored. The result is System.currentTimeMillis minus the last
            // fix's time, or -1 until a fix arrives.
            return lastLocation?.run { System.currentTimeMillis() - time } ?: -1
        }
    }

    private inner class LastLocationUpdateSetter : (Long)->Unit {
        override fun invoke(elapsed: Long) {
            lastLocationUpdate.value = elapsed
        }
    }
}

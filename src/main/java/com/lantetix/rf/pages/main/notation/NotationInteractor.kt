package com.lantetix.rf.pages.main.notation

import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFBluetoothHolder
import com.lantetix.rf.services.holders.RFLocationHolder

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

/**
 * (!) Notation Interactor
 *
 * The processor of the notation module
 *
 * @param rfActivity the app activity reference
 */
class NotationInteractor(rfActivity: RFActivity) : EmitableClass(), NotationContract.Interactor {
    /**
     * Held weakly so this interactor does not keep the activity alive. Once it is collected,
     * status checks return false and openLocation does nothing.
     */
    private val activityWeak = WeakReference(rfActivity)
    private val activity: RFActivity?
        get() = activityWeak.get()

    /**
     * A composite point which clears all the disposables on class destroy
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Interactor processor base
     */
    init {
        // If RFServicePresenter.get() returns null, nothing is subscribed and this interactor
        // never emits.
        val serviceDisposable = RFServicePresenter
            .get()
            ?.toSubscribe()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({
                serviceSubscriber(it)
            }, {
                RFLog.e(this::class.java.simpleName, "serviceDisposable", it)
            })

        serviceDisposable?.let {
            gcDisposable.add(it)
        }
    }

    /**
     * Communicate when the component gets destroyed
     */
    override fun onDestroy() {
        // clear() disposes the service subscription but leaves the composite usable if anything is
        // added later.
        gcDisposable.clear()
    }

    /**
     * Get an bluetooth status
     *
     * @return the bluetooth status
     */
    override fun getBluetoothStatus(): Boolean {
        // A null result from the holder counts as Bluetooth off.
        return RFBluetoothHolder.isOpened() ?: false
    }

    /**
     * Get an location status
     *
     * @return the location status
     */
    override fun getLocationStatus(): Boolean {
        return activity?.let {
            RFLocationHolder.isOpened(it)
        } ?: false
    }

    /**
     * Turn on the bluetooth adapter
     */
    override fun openBluetooth(): Boolean {
        // A null result counts as not opened, so the presenter keeps showing the Bluetooth notice.
        return RFBluetoothHolder.requestOpen(activity) ?: false
    }

    /**
     * Turn on the location awareness
     */
    override fun openLocation() {
        activity?.let {
            RFLocationHolder.requestLocationService(it)
        }
    }

    /**
     * The observer for the service object stream
     *
     * @param event the emitted event
     */
    private fun serviceSubscriber(event: EmitableEvent) {
        // Only these three service events are passed on. All other event types are dropped here.
        when(event.type) {
            EventTypes.BLUETOOTH_SWITCHED,
            EventTypes.LOCATION_DISABLED,
            EventTypes.LOCATION_ENABLED ->
                emit(event)
            else -> {}
        }
    }
}

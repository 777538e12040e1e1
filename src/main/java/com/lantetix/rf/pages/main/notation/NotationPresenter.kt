package com.lantetix.rf.pages.main.notation

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

/**
 * (!) Notation Presenter
 *
 * The invoker of the notation module
 *
 * @param rfActivity the app's activity reference
 * @param viewCtrl the UI view
 */
class NotationPresenter(rfActivity: RFActivity, private val viewCtrl: NotationContract.ViewCtrl) : NotationContract.Presenter {
    /**
     * Lazy, but init calls toObservable(), so the interactor is still built when the presenter is
     * constructed.
     */
    private val interactor: NotationContract.Interactor by lazy {
        NotationInteractor(rfActivity)
    }

    private val adapter: NotationRecyclerAdapter by lazy {
        NotationRecyclerAdapter()
    }

    private val activityWeak = WeakReference(rfActivity)
    private val activity: RFActivity?
        get() = activityWeak.get()

    /**
     * A composite point which clears all the disposables on class destroy
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Initialization of the interactor
     */
    init {
        // Invoke the RxJava for the interactor
        val interactorDisposable = interactor.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Observed on the main thread because interactorObserver changes the adapter.
                interactorObserver(it)
            }, {

            })

        // Held until onDestroy, which clears it before the interactor is destroyed.
        gcDisposable.add(interactorDisposable)
    }

    /**
     * Communicate when the component gets destroyed
     */
    override fun onDestroy() {
        // The presenter's own subscription is dropped first, so no event forwarded during the
        // interactor's teardown reaches the adapter.
        gcDisposable.clear()
        interactor.onDestroy()
    }

    /**
     * Prepare the adapter view items
     */
    override fun onResume() {
        // Re-reads both statuses on every resume, because the notices only change through events
        // or these calls.
        notifyBLE(interactor.getBluetoothStatus())
        notifyLocation(interactor.getLocationStatus())
    }

    /**
     * Get the source of the recycler view
     *
     * @return the adapter
     */
    override fun getRecyclerAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter

    /**
     * Get the recycler view decorator
     *
     * @return the decorator
     */
    override fun getDecorator(): RecyclerView.ItemDecoration {
        // Returns a new decoration on each call. The fragment calls this once per created view.
        return RecyclerEdge(
            R.dimen.edge_s
        )
    }

    /**
     * Makes visible or invisible the ble notice
     *
     * @param isEnabled the visibility
     */
    private fun notifyBLE(isEnabled: Boolean) {
        // The Bluetooth notice only shows when proximity is enabled in the app config. Otherwise
        // it is removed even if Bluetooth is off.
        if(!isEnabled && RFConstant.APP_CONFIG.proximityEnabled) {
            adapter.addSystemMsg(
                "bluetooth",
                R.drawable.ic_bluetooth_disabled,
                RFConstant.LANG.getText("frag_notation_bluetooth_off_label"),
                String.format(RFConstant.LANG.getText("frag_notation_bluetooth_off_desc"), "\n"),
                RFConstant.LANG.getText("frag_notation_bluetooth_off_open")
            ) {
                // Feeds the result of the open request back in. A false result keeps the notice
                // until a BLUETOOTH_SWITCHED event or the next resume.
                notifyBLE(interactor.openBluetooth())
            }
        } else {
            // The id must match the one passed to addSystemMsg above.
            adapter.removeSystemMsg("bluetooth")
        }
    }

    /**
     * Makes visible or invisible the location notice
     *
     * @param isEnabled the visibility
     */
    private fun notifyLocation(isEnabled: Boolean) {
        if(!isEnabled) {
            adapter.addSystemMsg(
                "location",
                R.drawable.ic_location_disabled,
                RFConstant.LANG.getText("frag_notation_location_off_label"),
                String.format(RFConstant.LANG.getText("frag_notation_location_off_desc"), "\n"),
                RFConstant.LANG.getText("frag_notation_location_off_open")
            ) {
                // Returns nothing, so the notice stays until LOCATION_ENABLED arrives or the
                // screen resumes.
                interactor.openLocation()
            }
        } else {
            adapter.removeSystemMsg("location")
        }
    }

    /**
     * The interactor subscription observer
     *
     * @param event the emitted event
     */
    private fun interactorObserver(event: EmitableEvent) {
        when(event.type) {
            EventTypes.BLUETOOTH_SWITCHED -> {
                // BLUETOOTH_SWITCHED must carry a Boolean value, or this cast throws.
                notifyBLE(event.value as Boolean)
            }
            EventTypes.LOCATION_ENABLED -> {
                notifyLocation(true)
            }
            EventTypes.LOCATION_DISABLED -> {
                notifyLocation(false)
            }
            else -> {}
        }
    }
}

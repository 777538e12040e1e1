/*
 * Drives a schedule page: it holds the departure and arrival coordinates and the name, and it
 * sends user actions to a ScheduleContract.Interactor, whose Rx results it passes back to the
 * ViewCtrl and to the list adapters on the main thread. Address work follows one path each time: a
 * coordinate or place id is geocoded off the main thread, the interactor stores it, and the view
 * shows the text. Every subscription goes into one CompositeDisposable, which onDestroy clears.
 * Saving moves the page out of edit mode and can offer to push a return trip built from a modified
 * copy of the builder.
 */
package com.lantetix.rf.pages.schedule.one

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.pages.location_picker.LocationPickerFragment
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.RFConstant.attributes
import com.lantetix.rf.utils.hideSoftInput
import com.lantetix.rf.utils.widgets.LoadingViewCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

internal class SchedulePresenter(
    rfActivity: RFActivity,
    private val viewCtrl: ScheduleContract.ViewCtrl,
    schedule: RFSchedule?,
    builder: RFSchedule.Builder?
) : ScheduleContract.Presenter {

    /**
     * Built on first use. It gets both the schedule and the builder, so it covers an existing
     * schedule, a prefilled draft and a blank new one.
     */
    private val interactor: ScheduleContract.Interactor by lazy { ScheduleInteractor(rfActivity, schedule, builder) }
    /**
     * The presenter only keeps a weak link to the activity. Each use goes through the activity
     * property and is skipped when that returns null.
     */
    private val activityWeak = WeakReference<RFActivity>(rfActivity)
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Kept apart from gcDisposable so that onResume can drop the previous auto-fill subscription
     * before it subscribes again.
     */
    private var autoFillDisposable: Disposable? = null

    /**
     * isInEdit is read only when this adapter is first built. Later mode changes reach it through
     * setEditMode.
     */
    private val scheduleAdapter: ScheduleRecyclerAdapter by lazy { ScheduleRecyclerAdapter(interactor, schedule?.timeline ?: builder?.timeline, schedule?.date ?: builder?.date, isInEdit) }
    private val arvPredictAdapter: PredictAdapter by lazy { initArvPredictAdapter() }
    private val depPredictAdapter: PredictAdapter by lazy { initDepPredictAdapter() }

    internal val activity: RFActivity?
        get() = activityWeak.get()

    /**
     * A page opened without a saved schedule starts in edit mode.
     */
    internal var isInEdit: Boolean = (schedule == null)
    /**
     * The return-trip offer only appears when there is neither a schedule nor a builder, which is
     * a brand-new schedule, and askForReturnTrip turns it off after one offer.
     */
    internal var allowCreateReturnTrip: Boolean = (schedule == null && builder == null)
    private var name: String? = schedule?.name
    private var depLatLng: LatLng? = schedule?.depLatLng ?: builder?.depLatLng
    private var arvLatLng: LatLng? = schedule?.arvLatLng ?: builder?.arvLatLng

    //======================================================================================================================
    // Life Cycle
    //======================================================================================================================

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun onPop() {
        activity?.router?.popWith(null)
    }

    /**
     * Runs on every resume. It can fill in a missing departure, and it replaces the auto-fill
     * stream each time, so subscriptions do not pile up.
     */
    override fun onResume() {
        if (depLatLng == null) {
            // With no saved or last-known location, the departure stays empty and the auto-fill
            // stream is not set up on this resume.
            val location = RFLocationHolder.getLastLocation() ?: return
            val latLng = LatLng(location.latitude, location.longitude)
            val disposable = interactor
                .getAddress(latLng)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { address -> address }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ address ->
                    if (address != "x" && address != "X") {
                        depLatLng = latLng
                        viewCtrl.setDeparture(address)
                        interactor.setDeparture(latLng, address)
                    }
                }, {
                    RFLog.e(SchedulePresenter::class.java.simpleName, "onResume", it)
                })

            gcDisposable.add(disposable)
        }

        // Removing it from the composite also disposes it, so only one auto-fill stream feeds the
        // adapters.
        autoFillDisposable?.let { gcDisposable.remove(it) }
        val disposable = interactor
            .subscribeAddressAutoFill()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.toList().sortedBy { (_, pair) -> pair.second } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Both lists get the same predictions, and onDepartureInput and onArrivalInput
                // choose which list is visible.
                arvPredictAdapter.setPredicts(it)
                depPredictAdapter.setPredicts(it)
            }, {
                RFLog.e(SchedulePresenter::class.java.simpleName, "adressAutoFillDisp", it)
            })

        autoFillDisposable = disposable
        gcDisposable.add(disposable)
    }

    //======================================================================================================================
    // View Action
    //======================================================================================================================

    override fun onEditOrSave() {
        // In edit mode the schedule is saved before the mode changes. In view mode the page moves
        // to edit mode at once, with no server call.
        if (isInEdit) {
            activity?.let {
                // The processing dialog cannot be cancelled while the save runs, so the user
                // cannot leave before a result arrives.
                val view = View.inflate(it, R.layout.dialog_processing, null)
                val viewMsg = view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).apply {
                    setTextColor(
                        if (activity?.isDayTime == false)
                            activity!!.resHolder.colorTextDark.primary
                        else
                            activity!!.resHolder.colorText.primary
                    )
                    text = LANG.getText("frag_schedule_save_processing")
                }
                val progress =
                    view.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
                        .setColor(activity!!.resHolder.colorBrand.primary)

                activity?.let { act ->
                    val dialog = RxDialog.Builder(
                        act,
                        if (activity?.isDayTime == false)
                            R.style.DialogNightTheme
                        else
                            R.style.DialogDayTheme
                    )
                        .setView(view)
                        .setCancelable(false)
                        .create()

                    dialog.show()

                    val disposable = interactor.saveSchedule()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            dialog.dismiss()
                            // When the save returns false, the dialog closes and the page stays in
                            // edit mode with nothing shown. Only true switches the mode.
                            if (result) {
                                isInEdit = !isInEdit
                                viewCtrl.setEditMode(isInEdit)
                                scheduleAdapter.setEditMode(isInEdit)

                                // The return-trip offer comes only after a first successful save
                                // of a new schedule.
                                if (allowCreateReturnTrip)
                                    askForReturnTrip()
                            }
                        }, {
                            // On error the dialog stays open and becomes a message box: the
                            // spinner is hidden, the error text is shown and the user may dismiss
                            // it.
                            dialog.setCancelable(true)
                            progress.visibility = View.GONE
                            viewMsg.text = it.message
                        })

                    gcDisposable.add(disposable)
                }
            }
        } else {
            isInEdit = !isInEdit
            viewCtrl.setEditMode(isInEdit)
            scheduleAdapter.setEditMode(isInEdit)
        }
    }

    override fun onDelete() {
        // The builder's positive listener is empty. The real delete handler is attached after
        // show(), so the dialog stays open while the delete runs.
        activity?.let { act ->
            val dialog = RxDialog.Builder(
                act,
                if (activity?.isDayTime == false)
                    R.style.DialogNightTheme
                else
                    R.style.DialogDayTheme
            )
                .setTitle(LANG.getText("frag_schedule_delete_title"))
                .setMessage(String.format(LANG.getText("frag_schedule_delete_content"), " ${name ?: ""}"))
                .setNeutralButton(LANG.getText("frag_schedule_delete_btn_neutral")) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(LANG.getText("frag_schedule_delete_btn_positive")) { _, _ ->
                }
                .create()

            dialog.show()

            // getButton is only used after show(). The buttons are disabled and the dialog made
            // non-cancelable so that a second delete cannot start while one is running.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                it.isEnabled = false
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = false
                dialog.setCancelable(false)

                val disposable = interactor.deleteSchedule()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result) {
                            dialog.dismiss()
                            // Popping with true tells the previous page that the schedule was
                            // deleted. onPop pops with null instead.
                            activity?.router?.popWith(true)
                        } else {
                            // A false result lets the user leave with the neutral button or by
                            // cancelling, and shows the failure text.
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
                            dialog.setCancelable(true)
                            dialog.setMessage(LANG.getText("frag_schedule_delete_failed"))
                        }
                    }, {
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
                        dialog.setCancelable(true)
                        dialog.setMessage(it.message)
                        RFLog.e(SchedulePresenter::class.java.simpleName, "removeSchedule", it)
                    })

                gcDisposable.add(disposable)
            }
        }
    }

    override fun onNameInput(name: String?) {
        this.name = name
        // The local copy is used by the delete dialog's message. The interactor copy is what gets
        // saved.
        interactor.setName(name)
    }

    override fun onAddressSwap() {
        // Swaps the two fields in one expression: also runs after arvLatLng is read, so depLatLng
        // gets the old arrival and arvLatLng gets the old departure.
        depLatLng = arvLatLng.also { arvLatLng = depLatLng }
        // The interactor swaps its stored addresses and returns the new departure and arrival
        // texts, which the view then shows.
        interactor.swapAddress().run {
            viewCtrl.setDeparture(first)
            viewCtrl.setArrival(second)
        }
    }

    override fun onDeparturePick() {
        activity?.let {
            // Opens the location picker at the current departure and waits for the LatLng it
            // returns.
            val disposable = it.router
                .pushFor(LocationPickerFragment().setLatLng(depLatLng), LatLng::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { latLng ->
                    depLatLng = latLng
                    // depLatLng is set before geocoding, so it changes even if the address lookup
                    // fails. The interactor is updated off the main thread, and only the view
                    // update runs on the main thread.
                    interactor.getAddress(latLng)
                        .map { address ->
                            interactor.setDeparture(latLng, address)
                            return@map address
                        }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewCtrl.setDeparture(it)
                }, {
                    RFLog.e("onPickDeparture", it)
                })

            gcDisposable.add(disposable)
        }
    }

    override fun onDepartureInput(partial: String?) {
        // Shows the departure list and hides the arrival list before checking the input, so a null
        // partial still switches the lists but sends nothing to the interactor.
        viewCtrl.setDepartureList(true)
        viewCtrl.setArrivalList(false)
        interactor.feedAddressPartial(partial ?: return)
    }

    override fun onArrivalPick() {
        activity?.let {
            // The same flow as onDeparturePick, but for the arrival coordinate and text.
            val disposable = it.router
                .pushFor(LocationPickerFragment().setLatLng(arvLatLng), LatLng::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { latLng ->
                    arvLatLng = latLng
                    interactor.getAddress(latLng)
                        .map { address ->
                            interactor.setArrival(latLng, address)
                            return@map address
                        }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewCtrl.setArrival(it)
                }, {
                    RFLog.e("onPickArrival", it)
                })

            gcDisposable.add(disposable)
        }
    }

    override fun onArrivalInput(partial: String?) {
        viewCtrl.setDepartureList(false)
        viewCtrl.setArrivalList(true)
        // Auto-fill results from this partial reach both adapters through the stream that onResume
        // subscribed to.
        interactor.feedAddressPartial(partial ?: return)
    }

    override fun getDateFieldAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return scheduleAdapter
    }

    override fun getDepartureAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return depPredictAdapter
    }

    override fun getArrivalAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return arvPredictAdapter
    }

    //======================================================================================================================
    // Helpers
    //======================================================================================================================

    internal fun askForReturnTrip() {
        // Turned off before the dialog is built, so the offer appears at most once per presenter,
        // even if the activity is gone.
        allowCreateReturnTrip = false
        activity?.let { act ->
            RxDialog.Builder(
                act,
                if (activity?.isDayTime == false)
                    R.style.DialogNightTheme
                else
                    R.style.DialogDayTheme
            )
                .setTitle(LANG.getText("frag_schedule_return_trip_title"))
                .setMessage(LANG.getText("frag_schedule_return_trip_desc"))
                .setNeutralButton(LANG.getText("frag_schedule_return_trip_neutral")) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(LANG.getText("frag_schedule_return_trip_positive")) { _, _ ->
                    activity?.let {
                        it.router?.let { router ->
                            val fragment = ScheduleFragment()
                            // The return trip is a clone of the current builder, so the saved
                            // schedule's builder is left unchanged. For example, a trip from A to
                            // B named Work becomes a trip from B to A with the name formatted by
                            // the return-trip text, and no date or timeline.
                            val result = interactor.builder.clone().apply {
                                // A blank or missing name is copied as it is rather than
                                // formatted.
                                if (!name.isNullOrBlank())
                                    name = String.format(LANG.getText("frag_schedule_return_trip_name"), name)
                                date = null
                                timeline.clear()
                                swapAddress()
                            }
                            // The new ScheduleFragment gets the builder, so its presenter starts
                            // in edit mode with allowCreateReturnTrip false.
                            router.push(fragment.setBuilder(result))
                        }
                    }
                }
                .create()
                .show()
        }
    }

    /**
     * Picking a departure prediction geocodes its place id, then stores the coordinate locally and
     * in the interactor and shows the address.
     */
    private fun initDepPredictAdapter(): PredictAdapter =
        object : PredictAdapter() {
            override fun onPredictClick(placeId: String) {
                val disposable = interactor
                    .getAddress(placeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (latLng, address) ->
                        depLatLng = latLng
                        viewCtrl.setDeparture(address)
                        interactor.setDeparture(latLng, address)
                    }, {
                        RFLog.e(javaClass.simpleName, "onDepPredictClick", it)
                    })

                gcDisposable.add(disposable)
                // Both lists close and the keyboard hides right away, without waiting for the
                // geocode to finish.
                viewCtrl.setDepartureList(false)
                viewCtrl.setArrivalList(false)
                activity?.hideSoftInput()
            }
        }

    /**
     * The arrival version of initDepPredictAdapter: it writes arvLatLng and the arrival field
     * instead.
     */
    private fun initArvPredictAdapter(): PredictAdapter =
        object : PredictAdapter() {
            override fun onPredictClick(placeId: String) {
                val disposable = interactor
                    .getAddress(placeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (latLng, address) ->
                        arvLatLng = latLng
                        viewCtrl.setArrival(address)
                        interactor.setArrival(latLng, address)
                    }, {
                        RFLog.e(javaClass.simpleName, "onArvPredictClick", it)
                    })

                gcDisposable.add(disposable)
                viewCtrl.setDepartureList(false)
                viewCtrl.setArrivalList(false)
                activity?.hideSoftInput()
            }
        }

    //======================================================================================================================
    // Adapters
    //======================================================================================================================

    internal abstract class PredictAdapter() : RFRecyclerAdapter() {

        /**
         * Each entry is (placeId, (address text, distance in meters)). A negative distance means
         * no distance is shown.
         */
        private val predicts = ArrayList<Pair<String, Pair<String, Int>>>()

        override fun getItemCount(): Int =
            predicts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder =
            PredictHolder(parent)

        /**
         * Replaces the whole list and redraws it, so an empty list clears the suggestions.
         */
        fun setPredicts(predicts: List<Pair<String, Pair<String, Int>>>) {
            this.predicts.clear()
            this.predicts.addAll(predicts)
            notifyDataSetChanged()
        }

        /**
         * Gets the place id of the tapped row, and each page sets up what a tap does.
         */
        abstract fun onPredictClick(placeId: String)

        /**
         * Metric gives whole meters below 1000 and kilometers above, for example 850 gives "850
         * meters" and 2500 gives "2.50 kms". Otherwise 2500 gives 2.5 × 0.6213712 = 1.5534, shown
         * as "1.55 miles".
         */
        private fun formatDistance(distInMeter: Int, useInterUnit: Boolean): String =
            if (useInterUnit)
                if (distInMeter < 1000)
                    String.format("%d meters", distInMeter)
                else
                    String.format("%.2f kms", distInMeter.toFloat() / 1000.0f)
            else
                String.format("%.2f miles", distInMeter.toFloat() / 1_000.0f * 0.6213712f)


        /**
         * It is an inner class so it can read the adapter's predicts and call its onPredictClick.
         */
        inner class PredictHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_schedule_predict) {

            // Colors are reapplied on each bind, so rows follow the current day or night setting.
            override fun onBind(position: Int, isDayTime: Boolean) {
                val predict = predicts[position]

                with(itemView) {
                    setBackgroundColor(
                        if (isDayTime)
                            resHolder.colorBackground.primary
                        else
                            resHolder.colorBackgroundDark.primary
                    )

                    findViewById<AppCompatTextView>(R.id.cell_schedule_predict_address).also {
                        it.text = predict.second.first
                        it.setTextColor(
                            if (isDayTime)
                                resHolder.colorText.primary
                            else
                                resHolder.colorTextDark.primary
                        )
                    }

                    findViewById<AppCompatTextView>(R.id.cell_schedule_predict_dist).also {
                        // Rows with a negative distance hide the distance field, although its text
                        // is still set.
                        it.visibility = if (predict.second.second < 0) View.GONE else View.VISIBLE
                        it.text = formatDistance(predict.second.second, attributes.useInterUnit)
                        it.setTextColor(
                            if (isDayTime)
                                resHolder.colorText.secondary
                            else
                                resHolder.colorTextDark.secondary
                        )
                    }

                    // Each bind sets a new listener bound to this row's place id.
                    setOnClickListener { onPredictClick(predict.first) }
                }
            }
        }
    }
}

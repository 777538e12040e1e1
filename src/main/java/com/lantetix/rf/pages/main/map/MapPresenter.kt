/*
 * Presents incentive markers and dialogs on a Google Maps screen, driven by the events that
 * MapInteractor emits, which reach the presenter on the main thread. A LOCATION_UPDATED event
 * stores lastLocation and calls updateDisplay, which compares the interactor's current incentives
 * with the four tracking maps: it removes markers of incentives that have gone, rebuilds markers
 * whose positions changed, and refreshes icons whose status changed. markerIncentive maps each
 * marker back to an incentive id so that incentiveOnClick can build a detail dialog. The
 * isMarkerUpdating flag lets only one marker update run at a time, and the Rx chain releases it
 * when it ends. The activity is held weakly, so every view builder returns null once it is gone or
 * after onDestroy.
 */
package com.lantetix.rf.pages.main.map

import android.content.Context
import android.graphics.Bitmap
import android.location.LocationManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements MapContract.Presenter over Google Maps Marker objects and delegates marker creation,
 * camera recentering and traffic display to viewCtrl.
 */
class MapPresenter(rfActivity: RFActivity, private val viewCtrl: MapContract.ViewCtrl<Marker, MarkerOptions>) :
    MapContract.Presenter<Marker> {


    companion object {
        const val TAG = "MapPresenter"
    }


    /**
     * The activity is held weakly so the presenter does not keep it alive; each read goes through
     * activity and may be null.
     */
    private val activityWeak = WeakReference(rfActivity)
    private val activity get() = activityWeak.get()
    /**
     * Collects the long-lived subscriptions (interactor events, location lookups, marker updates,
     * dialog timers) so onDestroy can dispose them together.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    private val interactor = MapInteractor(rfActivity)
    /**
     * Set while a marker update is in flight; updateDisplay and repaintMarkers return early while
     * it is true, and the end or error of the update chain clears it.
     */
    private val isMarkerUpdating = AtomicBoolean(false)
    /**
     * Markers created for each incentive, keyed by the incentive object itself; its keys are
     * compared with the interactor's incentives by equality to find incentives that no longer
     * apply.
     */
    private val incentiveMarkers by lazy { HashMap<RFIncentive, List<Marker>>() }
    /**
     * Last status applied to each incentive's icons, keyed by incentive id; a change against it
     * forces an icon refresh.
     */
    private val incentiveStatuses by lazy { HashMap<String, RFIncentive.Status>() }
    /**
     * Positions the current markers of each incentive were created at, keyed by id; a change in
     * this set makes updateDisplay recreate that incentive's markers.
     */
    private val incentiveDisplays by lazy { HashMap<String, List<LatLng>>() }
    /**
     * Reverse lookup from a map marker to its incentive id, used to resolve clicks; a concurrent
     * map because it is also iterated and cleared in repaintMarkers.
     */
    private val markerIncentive = ConcurrentHashMap<Marker, String>()
    /**
     * Most recent location from a LOCATION_UPDATED event; until one arrives, marker updates and
     * repaints do nothing.
     */
    private var lastLocation: RFLocation? = null
    /**
     * Dialog most recently shown by a popup or notice; a new notice dismisses it before taking its
     * place.
     */
    private var showingDialog: RxDialog? = null
    /**
     * True while a marker-click dialog is open; while it is set, GPS location updates do not
     * recenter the map.
     */
    private var isDialogShowing = false


    /**
     * Subscribes once for the presenter's lifetime; events are handled on the main thread, and an
     * error is logged and ends the stream.
     */
    init {
        // Observe Interactor Events
        gcDisposable += interactor.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                interactorObserver(it)
            }, {
                RFLog.e(interactor.javaClass.simpleName, "interactorObservable", it)
            })
    }


    // Presenter
    override fun onDestroy() {
        // The order is interactor teardown, then disposal of every subscription, then dropping the
        // activity, so pending callbacks find no activity and return early.
        interactor.onDestroy()
        // clear disposes the held subscriptions but leaves the container usable.
        gcDisposable.clear()
        activityWeak.clear()
    }

    override fun onResume() {
        interactor.onResume()
    }

    /**
     * Map readiness triggers the same interactor resume as onResume, so markers are requested once
     * the map can take them.
     */
    override fun onMapReady() {
        interactor.onResume()
    }

    override fun myLocationOnClick() {
        // Fetches the last known location off the main thread and recenters on the main thread,
        // passing true as the second argument, unlike the single-argument recenter used for
        // location updates.
        gcDisposable += interactor.getLastLocationObservable().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewCtrl.recenter(it, true)
            }, {
                RFLog.e(this@MapPresenter.javaClass.simpleName, "myLocationOnClick", it)
            })
    }

    /**
     * Drops every marker and tracking entry, then rebuilds them all from lastLocation; with
     * incentiveDisplays empty, updateDisplay treats each incentive as new and creates fresh
     * markers with fresh icons.
     */
    override fun repaintMarkers() {
        // No location yet means nothing could be redrawn, and no markers means nothing needs
        // repainting.
        lastLocation ?: return
        if (markerIncentive.isEmpty()) return
        // Claims the update flag atomically; if an update is already running, the repaint is
        // skipped rather than clearing maps under it.
        if (!isMarkerUpdating.compareAndSet(false, true)) return

        // Forcefully remove ALL
        incentiveMarkers.clear()
        incentiveStatuses.clear()
        incentiveDisplays.clear()
        // Removes each marker from the map before the lookup table is emptied, so no marker stays
        // on screen untracked.
        markerIncentive.forEach { (m, _) -> m.remove() }
        markerIncentive.clear()
        // Releases the flag before updateDisplay, which would otherwise see it set and return
        // without rebuilding.
        isMarkerUpdating.set(false)

        // Update icons
        updateDisplay(lastLocation!!)
    }

    /**
     * Returns true when the click is consumed: a known incentive with no offers still returns true
     * but shows nothing. It returns false when the marker is not tracked, the interactor no longer
     * has the incentive, the view cannot be built, or the activity is gone.
     */
    override fun incentiveOnClick(marker: Marker): Boolean {
        // Show View
        if (marker != null) {
            val interactor = interactor
            // Markers created by updateDisplay are registered here; any other marker on the map is
            // left to default handling.
            val id = markerIncentive[marker] ?: return false
            val incentive: RFIncentive = interactor.getIncentive(id) ?: return false
            val status: RFIncentive.Status = interactor.getIncentiveStatus(incentive)
            val serverMsg = interactor.getIncentiveServerMsg(incentive.id)
            // incentiveOnClickView reduces the offer list and would throw on an empty list, so
            // this check is its precondition.
            if (incentive.offers.isNotEmpty()) {
                val incentiveView: View = incentiveOnClickView(incentive, status, serverMsg) ?: return false
                activity?.let {
                    isDialogShowing = true
                    // The day theme is used unless the activity reports isDayTime as false. The
                    // dismiss listener clears isDialogShowing so that GPS recentering resumes.
                    RxDialog.Builder(it, if (activity?.isDayTime != false) R.style.DialogDayTheme else R.style.DialogNightTheme)
                        .setView(incentiveView)
                        .setOnDismissListener {
                            isDialogShowing = false
                        }
                        .create()
                        .show()
                } ?: return false
            }
            return true
        }

        // Cannot show views
        return false
    }


    // View
    private fun incentiveOnClickView(incentive: RFIncentive, status: RFIncentive.Status, serverMsg : String?): View? {
        // A collected activity yields null, which the caller turns into a false click result.
        val context = activity ?: return null
        val resources = context.resources
        val resPack = RFRegionProvider.getResPack(context)
        // Builds a centered vertical column: a square icon sized by len_map_reward_modal_icon,
        // then either the server message or the list of offers.
        LinearLayoutCompat(context).apply {
            // ContainerCenter
            gravity = Gravity.CENTER_HORIZONTAL

            // ContainerVertical
            orientation = LinearLayoutCompat.VERTICAL

            // IconView
            val view = AppCompatImageView(context).apply {
                // ScaleType
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Set Image
                incentive.getIconObservable(context).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Bitmap> {
                        // The observer keeps its own disposable and a weak reference to the image
                        // view; it is not added to gcDisposable and disposes itself when loading
                        // finishes or fails.
                        private var d: Disposable? = null
                        private val weakView = WeakReference(this@apply)

                        override fun onSubscribe(d: Disposable) {
                            this.d = d
                        }

                        override fun onNext(t: Bitmap) {
                            // If the image view has already been collected, the subscription is
                            // disposed instead of setting a bitmap.
                            val mView = weakView.get() ?: return onComplete()
                            mView.setImageBitmap(t)
                        }

                        // A failed icon load leaves the image empty and only disposes the
                        // subscription.
                        override fun onError(e: Throwable) = onComplete()

                        override fun onComplete() {
                            d?.takeIf { !it.isDisposed }?.dispose()
                        }
                    })
            }
            // Size
            LinearLayoutCompat.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon),
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon)
            ).let { addView(view, it) }

            // ContentViews
            if(RFApplication.INSTANCE.packageName == "com.lantetix.rf.elp"){
                // In the branch taken when the app's package name equals the string compared
                // above, a server message replaces the offer list and is shown in a single 28sp
                // line that is not bold; the other branch shows the same message in bold.
                if (serverMsg != null) {
                    AppCompatTextView(context).apply {
                        text = serverMsg
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setTextColor(resPack.colorText.primary)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
                        addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                    }
                } else {
                    // Each offer becomes a one-item list holding a 20sp bold text view. reduce
                    // then joins the lists and puts an edge_xs-high spacer between neighbours, so
                    // three offers give text, spacer, text, spacer, text. Only the first list is
                    // mutated and becomes the result.
                    incentive.offers.map {
                        val collectedArrayList = ArrayList<View>()
                        collectedArrayList.add(AppCompatTextView(context).apply {
                            // serverMsg is null on this path, so the offer's desc is always the
                            // text shown.
                            text = serverMsg ?: it.desc
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            setTextColor(resPack.colorText.primary)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                            setTypeface(typeface, android.graphics.Typeface.BOLD)
                            layoutParams = LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        })
                        collectedArrayList
                    }.reduce { recTotalArrayList, childArrayList ->
                        recTotalArrayList.apply {
                            add(View(context).apply {
                                layoutParams = LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.edge_xs))
                            })
                            addAll(childArrayList)
                        }
                    }.forEach {
                        addView(it)
                    }
                }
            }else{
                // Same layout as the branch above, except that the server message is also bold
                // here.
                if (serverMsg != null) {
                    AppCompatTextView(context).apply {
                        text = serverMsg
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setTextColor(resPack.colorText.primary)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
                        setTypeface(typeface, android.graphics.Typeface.BOLD)
                        addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                    }
                } else {
                    incentive.offers.map {
                        val collectedArrayList = ArrayList<View>()
                        collectedArrayList.add(AppCompatTextView(context).apply {
                            text = serverMsg ?: it.desc
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            setTextColor(resPack.colorText.primary)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                            setTypeface(typeface, android.graphics.Typeface.BOLD)
                            layoutParams = LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        })
                        collectedArrayList
                    }.reduce { recTotalArrayList, childArrayList ->
                        recTotalArrayList.apply {
                            add(View(context).apply {
                                layoutParams = LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.edge_xs))
                            })
                            addAll(childArrayList)
                        }
                    }.forEach {
                        addView(it)
                    }
                }
            }
        }.let {
            return it
        }
    }

    /**
     * Builds the view for the triggered-incentive popup. A REJECTED status shows a warning icon
     * instead of loading the incentive's icon. When serverMsg is null, offers must be non-empty,
     * because first() here and below throws NoSuchElementException on an empty list.
     */
    private fun incentivePopupView(incentive: RFIncentive, status: RFIncentive.Status, serverMsg: String?): View? {
        RFLog.d(TAG, "incentivePopupView: ${serverMsg ?: incentive.offers.first().desc}")
        val context = activity ?: return null
        val resources =context.resources
        val resPack = RFRegionProvider.getResPack(context)
        return LinearLayoutCompat(context).apply {
            // ContainerCenter
            gravity = Gravity.CENTER_HORIZONTAL

            // ContainerVertical
            orientation = LinearLayoutCompat.VERTICAL

            // IconView
            val view = AppCompatImageView(context).apply {
                // ScaleType
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Set Image
                when (status) {
                    // The warning drawable is set synchronously, so no icon subscription is made
                    // for rejected incentives.
                    RFIncentive.Status.REJECTED -> setImageResource(R.drawable.ic_warning)
                    else -> {
                        incentive.getIconObservable(context).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Bitmap> {
                                private var d: Disposable? = null
                                private val weakView = WeakReference(this@apply)

                                override fun onSubscribe(d: Disposable) {
                                    this.d = d
                                }

                                override fun onNext(t: Bitmap) {
                                    val mView = weakView.get() ?: return onComplete()
                                    mView.setImageBitmap(t)
                                }

                                override fun onError(e: Throwable) = onComplete()

                                override fun onComplete() {
                                    d?.takeIf { !it.isDisposed }?.dispose()
                                }
                            })
                    }
                }
            }
            // Size
            LinearLayoutCompat.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon),
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon)
            ).let { addView(view, it) }

            // ContentViews
            AppCompatTextView(context).apply {
                // The server message, or else the first offer's desc, is passed to LANG.getText
                // rather than shown directly.
                val tempMessage = serverMsg ?: incentive.offers.first().desc
                Log.d(TAG, "popup message: $tempMessage")
                text = RFConstant.LANG.getText(tempMessage)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(resPack.colorText.primary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
                addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
            AppCompatTextView(context).apply {
                // A fixed second line in 18sp, taken from the language table, appears under the
                // main 28sp line.
                text = RFConstant.LANG.getText("carpool_credit_available_message")
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(resPack.colorText.primary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }

        }
    }

    /**
     * Same layout as incentivePopupView, but the 28sp title is a fixed language key instead of the
     * server message or offer text; serverMsg and the offers are only read for the debug log.
     */
    private fun incentivePopupViewAvailable(incentive: RFIncentive, status: RFIncentive.Status, serverMsg: String?): View? {
        RFLog.d(TAG, "incentivePopupViewAvailable: ${serverMsg ?: incentive.offers.first().desc}")
        val context = activity ?: return null
        val resPack = RFRegionProvider.getResPack(context)
        val resources =context.resources
        return LinearLayoutCompat(context).apply {
            // ContainerCenter
            gravity = Gravity.CENTER_HORIZONTAL

            // ContainerVertical
            orientation = LinearLayoutCompat.VERTICAL

            // IconView
            val view = AppCompatImageView(context).apply {
                // ScaleType
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Set Image
                when (status) {
                    // Rejected incentives show the warning drawable here as well.
                    RFIncentive.Status.REJECTED -> setImageResource(R.drawable.ic_warning)
                    else -> {
                        incentive.getIconObservable(context).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Bitmap> {
                                private var d: Disposable? = null
                                private val weakView = WeakReference(this@apply)

                                override fun onSubscribe(d: Disposable) {
                                    this.d = d
                                }

                                override fun onNext(t: Bitmap) {
                                    val mView = weakView.get() ?: return onComplete()
                                    mView.setImageBitmap(t)
                                }

                                override fun onError(e: Throwable) = onComplete()

                                override fun onComplete() {
                                    d?.takeIf { !it.isDisposed }?.dispose()
                                }
                            })
                    }
                }
            }
            // Size
            LinearLayoutCompat.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon),
                resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon)
            ).let { addView(view, it) }

            // ContentViews
            AppCompatTextView(context).apply {
                // The title does not depend on the incentive; only the icon does.
                text = RFConstant.LANG.getText("carpool_credit_available_title")
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(resPack.colorText.primary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
                addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
            AppCompatTextView(context).apply {
                text = RFConstant.LANG.getText("carpool_credit_available_message")
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(resPack.colorText.primary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                addView(this, LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }


    // Main
    /**
     * Notice: will remove or add gmaps objects
     */
    @Synchronized
    private fun updateDisplay(location: RFLocation) {
        // The flag is checked and set inside @Synchronized, so two callers cannot both pass this
        // check, and while an earlier chain is still running any new call returns at once. The
        // flag stays set until the chain's completion or error callback clears it.
        if (isMarkerUpdating.get()) return
        isMarkerUpdating.set(true)

        System.currentTimeMillis()
        // Query Incentives
        val incentives = interactor.getIncentives()
        // Remove Unapplicable Marker
        gcDisposable += Observable.just(incentiveMarkers.keys)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            // Get the difference
            .flatMap {
                // Set difference: tracked incentives that the interactor no longer returns. For
                // example, tracked {A, B} and current [B, C] leaves A, whose display entry and
                // markers are dropped.
                it.minus(incentives)
                    .toObservable()
            }
            // Remove
            .map {
                // Runs on the main thread, because observeOn precedes flatMap; the tracking maps
                // are changed here.
                RFLog.d(this@MapPresenter.javaClass.simpleName, "incentive: ${it.name}(${it.id}) remove")
                // Remove
                incentiveDisplays.remove(it.id)
                // Return
                incentiveMarkers.remove(it)!!
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { markers -> markers.toObservable() }
            .map {
                // Keep track of removed markers
                markerIncentive.remove(it)
                // Remove Marker
                it.remove()
                // Each removed marker is also dropped from markerIncentive, so a later click on it
                // resolves to nothing.
                true
            }
            .toList()
            .map { true }.onErrorReturnItem(false).mergeWith(incentives.toObservable()
                // Parallelize Emit-ing
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Second merged stream: each current incentive is checked against the tracked
                    // status and positions to decide between rebuilding its markers and reusing
                    // them.
                    val newStatus = interactor.getIncentiveStatus(it)
                    val oldStatus = incentiveStatuses[it.id]
                    // Keep track of markers and the difference
                    val newDisplay = it.getDisplayLatLng(location)
                    // Markers are rebuilt when there are no tracked positions, or when the new and
                    // old position lists do not contain each other, which compares them as sets
                    // and ignores order. For example, [p1, p2] against [p2, p1] reuses the
                    // markers, while [p1] against [p1, p2] rebuilds them.
                    val oldDisplay = incentiveDisplays[it.id] ?: emptyList()
                    // Difference in display is not applicable or, incentive have no existing markers
                    @Suppress("NAME_SHADOWING") val markers = if (oldDisplay.isEmpty() || !newDisplay.containsAll(oldDisplay) || !oldDisplay.containsAll(newDisplay)) {
                        // Remove
                        (incentiveMarkers.remove(it))?.forEach {
                            // Keep track of removed markers
                            markerIncentive.remove(it)
                            // Remove Marker
                            it.remove()
                        }
                        // Add Makers
                        incentiveDisplays[it.id] = newDisplay
                        // Recording the status here does not affect the icon check below, which
                        // compares with oldStatus read before the rebuild.
                        incentiveStatuses[it.id] = newStatus
                        // New markers are created hidden, so the visibility test below always
                        // gives them an icon before they are shown.
                        newDisplay.map { latLng ->
                            // Create Marker Options
                            val markerOptions = MarkerOptions()
                                .draggable(false)
                                .visible(false)
                                .position(latLng)
                            // Get Marker
                            val marker = viewCtrl.addMarker(markerOptions)
                            // Keep track of new markers
                            markerIncentive[marker] = it.id
                            // Return
                            marker
                        }.apply {
                            // The new marker list is stored under the incentive object, which is
                            // the key that the set difference compares.
                            incentiveMarkers[it] = this
                        }
                    }
                    // Get existing markers
                    else {
                        // Reuse path: the positions matched, so the markers created earlier for
                        // this incentive are kept.
                        incentiveMarkers[it]!!
                    }

                    // An icon is fetched only when the status changed or the marker is still
                    // hidden, which limits the work on repeat updates to visibility alone.
                    for (m in markers) {
                        // Update Marker Icon
                        if (newStatus != oldStatus || !m.isVisible) {
                            // The icon is built with the activity; if the activity has been
                            // released, the !! throws, and the error callback then clears the
                            // update flag.
                            m.setIcon(it.getGMapIcon(newStatus, activity!!))
                        }
                        // Update Visibility
                        m.isVisible = true
                    }

                    // Update statuses
                    incentiveStatuses[it.id] = newStatus

                    // 1 if the incentive had no previous status
                    if (oldStatus == null) 1 else 0
                }

                .toList()
                .map { true })
            .observeOn(Schedulers.io())
            .subscribe({

            }, {
                // The error and completion callbacks both clear the flag, so the next location or
                // incentive event can start a new update.
                isMarkerUpdating.set(false)
            }, {
                isMarkerUpdating.set(false)
            })
    }

    /**
     * Shows the claim popup once an incentive triggers, then starts a timer to dismiss it, and
     * marks the claim in shared constants so later triggers are ignored while that flag stays
     * true.
     */
    private fun incentivePopup(incentive: RFIncentive, status: RFIncentive.Status, serverMsg: String?) {
        RFLog.d(TAG, "incentivePopup: ${serverMsg ?: incentive.offers.first().desc}")
        // The view builder returns null once the activity is gone, and then no dialog is shown.
        val incentiveView: View = incentivePopupView(incentive, status, serverMsg) ?: return
        val dialog = activity?.let {
            RxDialog.Builder(it, if (activity?.isDayTime != false) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setOnDismissListener {
                    isDialogShowing = false
                }
                .setView(incentiveView)
                .create().apply {
                    // The dialog is stored in showingDialog so that an incoming notice can dismiss
                    // it.
                    showingDialog = this
                    show()
                }
        } ?: return
        // A 5000 ms timer followed by a 15000 ms delay closes the popup after about 20 seconds if
        // the user has not already dismissed it.
        gcDisposable += Observable.timer(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .delay(15000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // The dismiss listener set above also clears isDialogShowing, and the completion
                // callback clears it again.
                if (dialog.isShowing) {

                    dialog.dismiss()
                }
            }, {
                RFLog.e("onIncentiveClaimed", "tts", it)
            }, {
                // The fourth callback is onSubscribe, which is left empty.
                isDialogShowing = false
            }, {})
        // Read in interactorObserver, where a true value stops further INCENTIVE_TRIGGERED popups.
        com.lantetix.core.utils.RFConstant.isIncentiveClaimed = true
    }

    /**
     * Same flow as incentivePopup, using the fixed-title view; it does not set the claimed flag.
     */
    private fun incentivePopupAvailable(incentive: RFIncentive, status: RFIncentive.Status, serverMsg: String?) {
        RFLog.d(TAG, "incentivePopup: ${serverMsg ?: incentive.offers.first().desc}")
        val incentiveView: View = incentivePopupViewAvailable(incentive, status, serverMsg) ?: return
        val dialog = activity?.let {
            RxDialog.Builder(it, if (activity?.isDayTime != false) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setOnDismissListener {
                    isDialogShowing = false
                }
                .setView(incentiveView)
                .create().apply {
                    showingDialog = this
                    show()
                }
        } ?: return
        // A 120000 ms timer followed by a 120000 ms delay dismisses the dialog after about four
        // minutes.
        gcDisposable += Observable.timer(120000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .delay(120000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (dialog.isShowing) {

                    dialog.dismiss()
                }
            }, {
                RFLog.e("onIncentiveClaimed", "tts", it)
            }, {
                isDialogShowing = false
            }, {})
    }

    /**
     * Dispatches interactor events on the main thread. In each marker-update branch, a missing
     * lastLocation makes the elvis return exit the whole method, so that event only changes
     * traffic display and no markers are updated.
     */
    private fun interactorObserver(event: EmitableEvent) {
        when (event.type) {

            // Handle Map Traffic Display
            EventTypes.TRIP_ON_GOING,
            EventTypes.TRIP_RECOVERED -> {
                viewCtrl.showTraffic(RFConstant.attributes.showTraffic)
                // Traffic follows the configured showTraffic attribute during a trip; the branch
                // below hides it when the trip ends.
                updateDisplay(lastLocation ?: return)
            }

            // Handle Map Traffic Display
            EventTypes.TRIP_TERMINATING,
            EventTypes.TRIP_TERMINATED,
            EventTypes.TRIP_AUTO_CLOSE -> {
                viewCtrl.showTraffic(false)
                updateDisplay(lastLocation ?: return)
            }

            // Handle Incentive Updates
            EventTypes.INCENTIVE_UPDATE -> {
                updateDisplay(lastLocation ?: return)
            }

            // Handle Incentive Triggered
            EventTypes.INCENTIVE_TRIGGERED -> {
                RFLog.d(TAG, "incentivePopup- INCENTIVE_TRIGGERED")
                // The event carries the incentive as its value; the cast throws if it carries
                // anything else.
                val incentive = event.value as RFIncentive
                val status = interactor.getIncentiveStatus(incentive)
                val serverMsg = interactor.getIncentiveServerMsg(incentive.id)
                // No popup appears during ad hoc trips or after a claim has already been shown.
                if(!com.lantetix.core.utils.RFConstant.isAdHocTrip && !com.lantetix.core.utils.RFConstant.isIncentiveClaimed) {
                    incentivePopup(incentive, status, serverMsg)
                }
            }

            // Handle Incentive Notify
            EventTypes.INCENTIVE_NOTIFY -> {
                // The value is cast to an incentive paired with a message; only the message is
                // shown, with setTimeout(10) on the dialog.
                val notice = event.value as Pair<RFIncentive, String>
                RxDialog.Builder(activity ?: return)
                    .setMessage(notice.second)
                    .setTimeout(10)
                    .create().apply {
                        // Any dialog still open from an earlier popup or notice is dismissed
                        // first, so one of them is visible at a time.
                        showingDialog?.let {
                            if (it.isShowing) it.dismiss()
                        }
                        showingDialog = this
                        show()
                    }
            }

            // Handle Location Updates
            EventTypes.LOCATION_UPDATED -> {
                // The location is stored before updateDisplay so that later events and repaints
                // reuse it.
                val location: RFLocation = event.value as RFLocation
                lastLocation = location
                updateDisplay(location)
                // Only GPS-provider fixes move the camera, and only while no marker-click dialog
                // is open, since isDialogShowing is set only by incentiveOnClick.
                if (!isDialogShowing && location.provider == LocationManager.GPS_PROVIDER) {
                    viewCtrl.recenter(location)
                }
            }
            else -> {}
        }
    }

}

/*
 * Serves as the RecyclerView adapter for a trip history list: trips are held in activeSurveys, and
 * each one is bound into a trip info cell showing its granted status, its occupancy or an
 * auto-close rationale, and its reported date. It keeps a weak reference to the hosting
 * RFActivity, which it uses for navigation, the help dialog and the status bar color. The theme
 * flag set by onThemeChanged decides the dialog style and the status bar color applied in
 * onDestroy.
 */
package com.lantetix.rf.pages.trips.triphistory

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelTripInfoBinding
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.utils.RFConstant
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class TripHistoryPresenter : RFRecyclerAdapter, TripHistoryContract.Presenter {
    /**
     * Day/night flag written by onThemeChanged or setDayTime and read by the help dialog style and
     * the status bar color in onDestroy.
     */
    private var isDayTime = false
    /**
     * Created on first access; the only use of it here is in onDestroy.
     */
    private val interactor: TripHistoryContract.Interactor by lazy { TripHistoryInteractor() }

    fun isDayTime(): Boolean = isDayTime

    fun setDayTime(dayTime: Boolean) {
        isDayTime = dayTime
    }

    private val viewCtrl: TripHistoryContract.ViewCtrl
    /**
     * Weak, so the presenter does not keep the activity alive; pop and the help dialog do nothing
     * once it has been collected.
     */
    private val _activity: WeakReference<RFActivity?>
    /**
     * Holds Rx subscriptions so they can all be dropped together in onDestroy.
     */
    private val gcDisposable = CompositeDisposable()
    private fun getActivity(): RFActivity? {
        return _activity.get()
    }

    constructor(viewCtrl: TripHistoryContract.ViewCtrl, context: Context) : super() {
        // Any context that is not an RFActivity leaves the reference empty, so activity-dependent
        // actions become no-ops.
        _activity = if (context is RFActivity) {
            WeakReference(context)
        } else {
            WeakReference<RFActivity?>(null)
        }
        this.viewCtrl = viewCtrl
    }

    var TAG = "TripHistoryPresenter"
    override fun onResume() {
        Log.d(TAG, "onResume")
    }

    /**
     * App theme has just changed
     *
     * @param inDayTheme if the theme has changed to day
     */
    override fun onThemeChanged(inDayTheme: Boolean) {
        isDayTime = inDayTheme
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        RFLog.d(TAG, "onDestroy")
        // clear disposes every held subscription but leaves the container usable.
        gcDisposable.clear()
        // Day theme restores a transparent status bar; night theme sets it to black.
        if (isDayTime) {
            getActivity()?.window?.statusBarColor = ContextCompat.getColor(getActivity()?.getApplicationContext()!!, R.color.transparent)
        } else {
            getActivity()?.window?.statusBarColor = ContextCompat.getColor(getActivity()?.getApplicationContext()!!, R.color.black)
        }
        interactor.onDestroy()
    }

    /**
     * Get the adapter from Presenter
     *
     * @return the adapter
     */
    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder?> {
        // The presenter is itself an RFRecyclerAdapter, so the view can attach it directly.
        return this
    }

    /**
     * Pop out of the current fragment
     */
    override fun pop() {
        RFLog.d(TAG, "pop()")
        val activity = getActivity()
        activity?.router?.pop()
    }

    /**
     * Handles the Help button click and asks whether user would like to redirect
     * to the 'Contact Us' page.
     */
    override fun onHelpClicked() {
        // If the activity is gone, no dialog is shown.
        getActivity()?.let { activity ->
            RxDialog.Builder(activity, if (isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(RFConstant.LANG.getText("trip-history-contact-alert-title"))
                .setMessage(RFConstant.LANG.getText("trip-history-contact-alert-desc"))
                .setNegativeButton(RFConstant.LANG.getText("trip-history-contact-alert-no")) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(RFConstant.LANG.getText("trip-history-contact-alert-yes"), object :
                    DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        // Looks the activity up again at click time, because the dialog can
                        // outlive the reference taken when it was built.
                        getActivity()?.router?.push(
                            WebFragment.newInstance()
                                .setUrl(RFConstant.APP_CONFIG.contactUsUrl)
                        )
                    }
                }).create().show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        // Type 1 builds a trip cell; any other type builds a load-more cell.
        return when (viewType) {
            1 -> TripViewHolder(parent)
            else -> LoadMoreHolder(parent)
        }
    }

    /**
     * One row per entry in activeSurveys.
     */
    override fun getItemCount(): Int = activeSurveys.size

    /**
     * Every position reports type 1, so every row is built as a TripViewHolder.
     */
    override fun getItemViewType(position: Int): Int = 1

    private inner class LoadMoreHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_central_string) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            CellCentralStringBinding.bind(itemView).apply {
                cellCenterStringText.text = "Load More"
                // A tap calls onResume, which here only logs.
                root.setOnClickListener { onResume() }
            }
        }
    }

    /**
     * Backing list for the rows; it is a public var, so callers can fill or replace it.
     */
    var activeSurveys = ArrayList<ProfileHttp.Response.TripArray>()

    private inner class TripViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_trip_info) {

        override fun onBind(position: Int, inDayTheme: Boolean) {
            CellLabelTripInfoBinding.bind(itemView).apply {
                if (activeSurveys.isNotEmpty()) {
                    Log.d("TripHistoryPresenter", "activeSurveys is Not empty")
                    Log.d("TripHistoryPresenter", "activeSurveys size: ${activeSurveys.size}")
                    // isValid is nullable: only true shows "granted", while false or null both
                    // show "not-granted".
                    tvGranted.text = if (activeSurveys[position].isValid == true) RFConstant.LANG.getText("granted") else RFConstant.LANG.getText(
                        "not-granted"
                    )
                    tvGranted.visibility = View.VISIBLE

                    // Only an explicit false shows the rationale and hides the occupancy; a null
                    // isValid falls to the else branch and still shows the occupancy.
                    if (activeSurveys[position].isValid == false) {
                        tvInfoNotGranted.text = RFConstant.LANG.getText("trip-autoclosed-rationale")
                        tvInfoNotGranted.visibility = View.VISIBLE
                        tvOccupancy.visibility = View.GONE
                        ivOccupancyIcon.visibility = View.GONE
                    } else {
                        // A null occupancy is displayed as "-".
                        tvOccupancy.text = (activeSurveys[position].occupancy ?: "-").toString()
                        tvOccupancy.visibility = View.VISIBLE
                        ivOccupancyIcon.visibility = View.VISIBLE
                        tvInfoNotGranted.visibility = View.GONE
                    }

                    //reported time parsing
                    val formatterPre = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                    val formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")
                    // The offset matched by X is parsed, but LocalDateTime keeps only the local
                    // fields, so the displayed date is the one written in the string and is not
                    // shifted to another zone.
                    val reportedTimeUtc = LocalDateTime.parse(activeSurveys[position].reportedTime, formatterPre).format(formatter)
                    // A middle dot and spaces separate the date from the text before it in the
                    // cell.
                    tvReportedTime.text = "\u00b7  $reportedTimeUtc"

                } else {
                    Log.d("TripHistoryPresenter", "activeSurveys is empty")
                }
            }
        }
    }


}

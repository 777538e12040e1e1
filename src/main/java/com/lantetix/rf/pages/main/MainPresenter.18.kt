package com.lantetix.rf.pages.main

import android.annotation.SuppressLint
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeoutException
import com.lantetix.rf.utils.RFConstant as AppConstant

@SuppressLint("CheckResult")
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    internal val gcDisposable: CompositeDisposable = CompositeDisposable()
    internal val interactor: MainContract.Interactor
    internal var viewCtrl: MainContract.ViewCtrl? = null
    internal var closeAdHocTripDialog: Dialog? = null
    internal var showingDialog: RxDialog? = null
    internal var isDialogShowing: Boolean = false
    internal var isStatusCheckedOnAdHoc: Boolean = false
    internal var isTimeDistanceTimerRunning: Boolean = false
    internal lateinit var timeDistanceTimer: Timer
    private var isSurveyPopupVisible: Boolean = false
    private var startAdHocTrip: Boolean = false
    private var updateCarName: Int = 0

    /**
     * Shows a non-cancelable prompt that closes when a button or the change-car row is tapped, or
     * by itself after ten seconds.
     */
    internal fun readyToCarpool() {
        val dialog = Dialog(getActivity()!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_custom_change_car)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnDismissListener {

        }
        // The change-car row is shown only when the user has a preferred vehicle. Otherwise it is
        // hidden, so its click handler at the row listener cannot fire.
        RFUserProvider.currentUser().preferredVehicle?.let {

            dialog.findViewById<AppCompatTextView>(R.id.tv_car_name).apply {
                setTextColor(getResHolder().colorTripStart.secondary)
                paintFlags = Paint.UNDERLINE_TEXT_FLAG
                text = it.displayName
            }
        } ?: run {
            dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
        }


        // The dialog is dismissed before the car screen is pushed, so it does not stay over the
        // new page.
        dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
            dialog.dismiss()
            Log.d("MainPresenter", "updateCarName: 1")

            getActivity()?.let { activity ->
                activity.let { activity -> activity.router }
                    ?.push(CarFragment().updateCarName(4) as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)
            }
        }

        dialog.findViewById<AppCompatTextView>(R.id.tv_title).apply {
            setTextColor(getResHolder().colorText.primary)
            text = AppConstant.LANG.getText("frag_main_ready_carpool_title")
        }

        dialog.findViewById<AppCompatTextView>(R.id.tv_message).apply {
            setTextColor(getResHolder().colorText.primary)
            text = AppConstant.LANG.getText("frag_main_ready_carpool_description")
        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_positive).apply {
            text = AppConstant.LANG.getText("frag_main_ready_carpool_confirmation_yes")
            setOnClickListener {
                dialog.dismiss()
            }

        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_neutral).apply {
            visibility = View.GONE
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_negative).apply {
            visibility = View.GONE
        }

        val timer = Timer()
        // Closes the dialog on its own after ten seconds
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (dialog.isShowing) dialog.dismiss()
                // The timer fires once. Cancelling it here ends its background thread, which would
                // otherwise stay alive.
                timer.cancel()
            }
        }, 10000)
        dialog.show()

    }

    /**
     * Clears the polygon, ad-hoc and survey flags, closes the trip through the interactor, then
     * refreshes the status whether the close succeeds or fails.
     */
    private fun endTrip(incentive: RFIncentive?, closeTripAfterAudit: Boolean) {
        RFLog.d(
            "MainPresenter",
            "endTrip - closeTripAfterAudit: $closeTripAfterAudit "
        )
        RFConstant.setPolygonEntered(false)
        startAdHocTrip = false
        RFConstant.setAdHocWebSurveyCompleted(false)
        isStatusCheckedOnAdHoc = false
        viewCtrl?.presentProcessing(true)
        // timeDistanceTimer is lateinit and is touched only for ad-hoc trips, so it must already
        // be set whenever isAdHocTrip() is true.
        if (RFConstant.isAdHocTrip()) {
            isTimeDistanceTimerRunning = false
            timeDistanceTimer.cancel()
        }

        RxDialog.Builder(getActivity()!!)
            .setMessage(AppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
        viewCtrl?.setMainAction(true)
        // Without an activity the trip is not closed, and the main action is left disabled.
        val activity = getActivity() ?: run {
            viewCtrl?.setMainAction(false)
            return
        }
        // Closing and validation run off the main thread. Results come back on the main thread
        // because they update views.
        interactor.closeTripSDK(activity, closeTripAfterAudit)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // Trips closed after the audit wait for the validation of the trip
                if (closeTripAfterAudit) interactor.getTripValidation()
                else Observable.just(Triple(true, "", Pair(0, 0)))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The same status refresh runs in the error branch, so the screen reflects
                // whatever trip state remains after either outcome.
                with(interactor) {
                    val incentiveClosest = getIncentiveClosest()
                    val incentiveInRange = getIncentiveInRange()
                    RFConstant.setPolygonExited(false)
                    viewCtrl?.presentStatus(
                        isTripExist(), getTripOccupancy(), getAuditCandidates(2),
                        incentiveClosest, getIncentiveStatus(incentiveClosest),
                        incentiveInRange, getIncentiveStatus(incentiveInRange)
                    )
                }

                // Relies on showingDialog being non-null whenever isDialogShowing is true.
                if (isDialogShowing) showingDialog!!.dismiss()

                // The dialog is dismissed and the flag is reset together, so later checks see no
                // end-trip dialog open.
                if (closeAdHocTripDialog != null && closeAdHocTripDialog?.isShowing == true) {
                    closeAdHocTripDialog?.dismiss()
                    setEndAdHocTripDialogShowing(false)
                }

                RFConstant.setAdHocWebSurveyCompleted(false)
                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
                //Saving 'is-ad-hoc-trip' fields to preferences
                RFConstant.setAdHocTrip(false)
                // The preference is cleared as well, so a later launch does not restore the trip
                // as ad hoc.
                RFPreferenceProvider.saveAdHocState(getContext()!!, false)

                // The survey and end-trip popups appear only for trips closed after the audit. The
                // survey is skipped when no survey URL is set or one is already visible.
                if (closeTripAfterAudit) {
                    if (AppConstant.surveyUrl.isNotEmpty() && !isSurveyPopupVisible) {
                        showSurveyDialog(
                            "survey_resp_required_title", "complete_survey_end_trip",
                            "survey_remind_later_title", "survey_yes_button_title"
                        )
                    }
                    if (!RFConstant.hideHovPopup) {
                        RFLog.d("MainPresenter", "endTripPopup - triple.first : ${it.first} ")
                        viewCtrl?.presentProcessing(false)
                        endTripPopup(it.first, it.second, it.third)
                        setStartAdHocTrip(false)
                    }
                }
            }, {
                // Only a missing-pylon failure and network or timeout failures get a dialog. All
                // other errors are only logged before the status refresh below.
                when (it) {
                    is NotEnoughPylonException -> {
                        val theme = when {
                            getActivity()?.isDayTime == false -> R.style.DialogNightTheme
                            else -> R.style.DialogDayTheme

                        }

                        RxDialog.Builder(getActivity()!!, theme).setTitle("Camera could not verify")
                            .setMessage(it.message).setNeutralButton("Dismiss") { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                    }
                    is InterruptedIOException, is UnknownHostException, is SocketTimeoutException,
                    is ConnectException, is TimeoutException -> {
                        // With no context, the device is treated as not on Wi-Fi and the general
                        // network text is used.
                        val connected = getContext()?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        val title = AppConstant.LANG.getText(if (connected) "general_error_wifi_title" else "general_error_network_title")
                        val message = AppConstant.LANG.getText(if (connected) "general_error_wifi_desc" else "general_error_network_desc")

                        // Retry calls endTrip again with the same arguments, so the flags are
                        // reset again and a new close request is sent.
                        RxDialog.Builder(
                            getActivity()!!, if (getActivity()?.isDayTime == false) R.style.DialogNightTheme
                            else R.style.DialogDayTheme
                        ).setTitle(title).setMessage(message).setIcon(R.drawable.ic_offline)
                            .setPositiveButton(AppConstant.LANG.getText("general_error_network_retry")) { dialog, _ ->
                                dialog.dismiss(); endTrip(incentive, closeTripAfterAudit)
                            }
                            .setNeutralButton(AppConstant.LANG.getText("general_error_network_dismiss")) { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                        // The same message is also spoken aloud.
                        TTSProvider.get().speak(message)
                    }
                }
                RFLog.e("MainPresenter", "onMainAction", it)
                with(interactor) {
                    val incentiveClosest = getIncentiveClosest()
                    val incentiveInRange = getIncentiveInRange()
                    RFConstant.setPolygonExited(false)
                    viewCtrl?.presentStatus(
                        isTripExist(), getTripOccupancy(), getAuditCandidates(2),
                        incentiveClosest, getIncentiveStatus(incentiveClosest),
                        incentiveInRange, getIncentiveStatus(incentiveInRange)
                    )
                }
                // Re-enables the main action and hides the progress indicator, so the user can try
                // again after a failure.
                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
            }).apply { gcDisposable.add(this) }
    }
}

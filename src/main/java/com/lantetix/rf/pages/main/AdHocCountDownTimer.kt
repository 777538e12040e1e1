/*
 * Drives the one-second countdown of the ad-hoc end-trip dialog once a caller starts it. Each tick
 * writes the remaining time as mm:ss into timerClock and the whole seconds left into the shared
 * secondsLeft ref, so anyone holding the same IntRef sees the live value. When time runs out,
 * onFinish closes the dialog if it is up, sets the global autoCloseTrip flag, then terminates the
 * trip on the io scheduler and handles the result on the main thread. That handler refreshes the
 * status view from the interactor, clears the presenter's ad-hoc flags, cancels its timers, shows
 * a cancelled-trip dialog and persists the ad-hoc state as false.
 */
package com.lantetix.rf.pages.main

import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.services.providers.RFPreferenceProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * AdHocCountDownTimer
 *
 * Countdown timer used by MainPresenter (ad-hoc end-trip dialog).
 *
 * @param secondsLeft    IntRef updated by reference each tick
 * @param timerClock     text field rendering the mm:ss countdown (e.g. "05:00 mins")
 * @param presenter      owning MainPresenter (closeAdHocTripDialog / interactor /
 *                       viewCtrl / gcDisposable / state flags / context / activity)
 */
internal class AdHocCountDownTimer(
    private val secondsLeft: Ref.IntRef,
    private val timerClock: AppCompatTextView,
    private val presenter: MainPresenter,
    millis: Long,
) : CountDownTimer(millis, 1000) {

    /**
     * Runs once per 1000 ms interval with the remaining time. For 299500 ms the minutes part is 4
     * and the seconds part is 299 - 240 = 59, giving "04:59".
     */
    override fun onTick(millisUntilFinished: Long) {
        val millis = millisUntilFinished
        val mss = java.lang.String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millis)
            )
        )
        // Truncating division, so 299500 ms stores 299, the same seconds the clock shows.
        secondsLeft.element = (millisUntilFinished / 1000).toInt()
        timerClock.text = "$mss mins"
        Log.d("SideMenu", "countDownTimer - $mss")
    } // end onTick

    override fun onFinish() {
        RFLog.d("MainPresenter", "ad hoc countDownTimer - finish")
        // Dismisses the dialog and clears the showing flag only when it exists and is visible, so
        // a dialog already closed is left alone.
        if (presenter.closeAdHocTripDialog != null && presenter.closeAdHocTripDialog!!.isShowing) {
            presenter.closeAdHocTripDialog!!.dismiss()
            presenter.isEndAdHocTripDialogShowing = false
        }

        // Set before the termination request is made, whatever its outcome.
        RFConstant.autoCloseTrip = true
        Log.d("MainPresenter", "notifyNotMoving adhoc: autoclose=true")

        // terminateTrip runs on io and its result arrives on the main thread, which the view and
        // dialog calls below need. Any error becomes false, so the success branch also runs for
        // failures, and the value is not inspected. Adding the subscription to gcDisposable lets
        // the presenter dispose a pending request.
        presenter.gcDisposable.add(
            presenter.interactor.terminateTrip()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe({ success ->
                    val incentiveClosest: RFIncentive? =
                        presenter.interactor.getIncentiveClosest()
                    // Both incentives are read after termination has completed.
                    val incentiveInRange: RFIncentive? =
                        presenter.interactor.getIncentiveInRange()

                    RFConstant.isPolygonExited = false

                    // If viewCtrl is null the status refresh is skipped, but every reset below
                    // still runs.
                    presenter.viewCtrl?.presentStatus(
                        presenter.interactor.isTripExist,
                        presenter.interactor.getTripOccupancy(),
                        presenter.interactor.getAuditCandidates(2),
                        incentiveClosest,
                        presenter.interactor.getIncentiveStatus(incentiveClosest),
                        incentiveInRange,
                        presenter.interactor.getIncentiveStatus(incentiveInRange)
                    )

                    presenter.isEndAdHocTripDialogShowing = false
                    RFConstant.isPolygonEntered = false
                    presenter.startAdHocTrip = false
                    // showingDialog is dismissed only when the presenter's flag is set, and it
                    // must then be non-null. The flag itself is not cleared here.
                    if (presenter.isDialogShowing) {
                        presenter.showingDialog!!.dismiss()
                    }
                    // Safe calls skip any timer that is null.
                    presenter.timerIncentiveAvailable?.cancel()
                    presenter.isStatusCheckedOnAdHoc = false
                    presenter.isTimeDistanceTimerRunning = false
                    presenter.timeDistanceTimer?.cancel()
                    // Records the wall-clock time at which the close dialog went away.
                    presenter.lastDismissTimeCloseDialog =
                        System.currentTimeMillis()
                    // The night theme is used only when isDayTime is exactly false; true gives the
                    // day theme. activity must be non-null here, and context must be non-null
                    // further down.
                    RxDialog.Builder(presenter.activity!!,
                        if (presenter.activity?.isDayTime == false)
                            R.style.DialogNightTheme
                        else
                            R.style.DialogDayTheme)
                        .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))
                        .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_main_end_trip_rejected_tail"))
                        .setTimeout(5)
                        .create().show()

                    RFLog.d(
                        "MainPresenter",
                        com.lantetix.rf.utils.RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled")
                            .toString()
                    )
                    // Persists that no ad-hoc trip is active, so the stored state matches the
                    // in-memory flags cleared above.
                    RFPreferenceProvider.saveAdHocState(presenter.context!!, false)
                }, { error ->
                    RFLog.e("MainPresenter", "::notifyNotMovingAdHoc", error)
                })
        )
    } // end onFinish
}

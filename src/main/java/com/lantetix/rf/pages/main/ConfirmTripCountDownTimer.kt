/*
 * Counts down the ad-hoc confirm-trip dialog once a caller starts it, showing the remaining time
 * as mm:ss in timerClockConfirm each second. When it finishes, it dismisses the confirm dialog,
 * sets autoCloseTrip and requests trip termination on the io scheduler, observing the result on
 * the main thread. The result handler then refreshes the status view, resets the presenter's
 * ad-hoc flags and timers, shows a cancelled-trip dialog and persists the ad-hoc state as false.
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

/**
 * Countdown timer used by MainPresenter (ad-hoc confirm-trip dialog).
 */
internal class ConfirmTripCountDownTimer(
    private val timerClockConfirm: AppCompatTextView,
    private val presenter: MainPresenter,
    millis: Long,
) : CountDownTimer(millis, 1000) {

    /**
     * Uses the same mm:ss split as the end-trip timer. For example, 65000 ms gives 1 minute and 65
     * - 60 = 5 seconds, shown as "01:05 mins". Unlike that timer, it keeps no seconds counter.
     */
    override fun onTick(millisUntilFinished: Long) {
        val millis = millisUntilFinished
        val text = java.lang.String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
        )
        timerClockConfirm.text = "$text mins"
        Log.d("SideMenu", "countDownTimer - $text")
    } // end onTick

    override fun onFinish() {
        RFLog.d("MainPresenter", "ad hoc countDownTimer - finish")
        // closeAdHocConfirmTripDialog must be non-null when the timer ends. It is dismissed
        // without checking whether it is showing.
        presenter.closeAdHocConfirmTripDialog!!.dismiss()
        RFConstant.autoCloseTrip = true
        Log.d("MainPresenter", "notifyNotMoving adhoc: autoclose=true")
        // As in the end-trip timer, termination errors become false and the success branch runs
        // whatever the result. gcDisposable owns the subscription.
        presenter.gcDisposable.add(
            presenter.interactor.terminateTrip()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe({ success ->
                    val incentiveClosest: RFIncentive? =
                        presenter.interactor.getIncentiveClosest()
                    val incentiveInRange: RFIncentive? =
                        presenter.interactor.getIncentiveInRange()

                    // Both polygon flags end up false: exited is cleared before the status refresh
                    // and entered after it.
                    RFConstant.isPolygonExited = false
                    presenter.viewCtrl?.presentStatus(
                        presenter.interactor.isTripExist,
                        presenter.interactor.getTripOccupancy(),
                        presenter.interactor.getAuditCandidates(2),
                        incentiveClosest,
                        presenter.interactor.getIncentiveStatus(incentiveClosest),
                        incentiveInRange,
                        presenter.interactor.getIncentiveStatus(incentiveInRange)
                    )

                    // Clears the end-trip dialog flag even though this timer handled the confirm
                    // dialog.
                    presenter.isEndAdHocTripDialogShowing = false
                    RFConstant.isPolygonEntered = false
                    presenter.startAdHocTrip = false

                    // Dismissed only when the presenter flag is set, and showingDialog must then
                    // be non-null.
                    if (presenter.isDialogShowing) {
                        presenter.showingDialog!!.dismiss()
                    }
                    // Safe calls skip null timers. The running flag is reset before the
                    // time-distance timer is cancelled.
                    presenter.timerIncentiveAvailable?.cancel()
                    presenter.isStatusCheckedOnAdHoc = false
                    presenter.isTimeDistanceTimerRunning = false
                    presenter.timeDistanceTimer?.cancel()
                    // Stores the wall-clock time at which the close dialog was dismissed.
                    presenter.lastDismissTimeCloseDialog = System.currentTimeMillis()
                    // The night theme applies only when isDayTime is false; true gives the day
                    // theme. activity must be non-null here.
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
                    )
                    // Persisted last, after the dialog is shown, and context must be non-null
                    // here.
                    RFPreferenceProvider.saveAdHocState(presenter.context!!, false)
                }, { error ->
                    RFLog.e("MainPresenter", "::notifyNotMovingAdHoc", error)
                })
        )
    } // end onFinish
}

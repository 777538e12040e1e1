/*
 * Cancels a pending ad-hoc trip close when an ad-hoc not-moving notification arrives. It refreshes
 * the view's trip and incentive status and stops the confirmation countdown and the presenter's
 * timers. It resets the ad-hoc flags, dismisses any showing dialog and shows a cancellation
 * notice. Last, it saves the ad-hoc state as false. The Boolean argument is not read.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.services.providers.RFPreferenceProvider

/**
 * notifyNotMovingAdHoc -> onNext handler: werkt de status bij, annuleert de
 * countdown- en andere timers, reset de ad-hoc-vlaggen en toont een melding
 * dat het sluiten van de trip geannuleerd is.
 */
internal class NotifyNotMovingAdHocHandler(
    private val presenter: MainPresenter,
    private val countDownTimerConfirm: ConfirmTripCountDownTimer
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        val incentiveClosest = presenter.interactor.getIncentiveClosest()
        val incentiveInRange = presenter.interactor.getIncentiveInRange()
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
        // These steps reset the dialog-showing, polygon-entered, startAdHocTrip and status-checked
        // flags to false.
        presenter.isEndAdHocTripDialogShowing = false
        RFConstant.isPolygonEntered = false
        countDownTimerConfirm.cancel()
        presenter.startAdHocTrip = false
        presenter.isStatusCheckedOnAdHoc = false
        with(presenter) {
            // Needs showingDialog to be non-null whenever isDialogShowing is true, or the !!
            // throws.
            if (isDialogShowing) showingDialog!!.dismiss()
            timerIncentiveAvailable?.cancel()
            isTimeDistanceTimerRunning = false
            timeDistanceTimer?.cancel()
            // Uses the same field that the not-moving handler sets when it dismisses the dialog.
            lastDismissTimeCloseDialog = System.currentTimeMillis()

            // A null activity selects the day theme; the notice below is only shown when an
            // activity is present.
            val themeResId = if (activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme
            activity?.let { RxDialog.Builder(it, themeResId)
                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))
                .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_main_end_trip_rejected_tail"))
                .setTimeout(5)
                .create().show() }

            RFLog.d("MainPresenter", com.lantetix.rf.utils.RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled"))

            // Needs a non-null presenter context. The saved state is written after all in-memory
            // resets.
            RFPreferenceProvider.saveAdHocState(context!!, false)
        }
    }
}

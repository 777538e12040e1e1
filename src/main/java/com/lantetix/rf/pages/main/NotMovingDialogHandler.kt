/*
 * Handles each not-moving notification in three steps. It clears the polygon-exited flag,
 * refreshes the view's trip and incentive status from the interactor, and closes the ad-hoc
 * end-trip dialog if that dialog is showing. The Boolean argument is not read.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.utils.RFConstant

/**
 * notifyNotMoving -> onNext: werkt de status bij en sluit de ad-hoc eindtripdialoog.
 */
internal class NotMovingDialogHandler(
    private val presenter: MainPresenter
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        presenter.interactor.getIncentiveClosest()
        val incentiveClosest = presenter.interactor.getIncentiveClosest()
        val incentiveInRange = presenter.interactor.getIncentiveInRange()
        // The shared flag is cleared on every notification, whether or not a dialog is closed
        // afterwards.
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
        // Dismisses only a showing dialog while the activity exists and is neither finishing nor
        // destroyed.
        if (presenter.closeAdHocTripDialog != null && presenter.closeAdHocTripDialog!!.isShowing &&
            presenter.activity != null && (!presenter.activity!!.isFinishing && !presenter.activity!!.isDestroyed)) {
            presenter.isEndAdHocTripDialogShowing = false
            // Records the close time in epoch milliseconds. The showing flag is cleared before
            // dismiss is called.
            presenter.lastDismissTimeCloseDialog = System.currentTimeMillis()
            presenter.closeAdHocTripDialog!!.dismiss()
        }
    }
}

package com.lantetix.rf.pages.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MainPresenter(application: Application, private val interactor: MainContract.Interactor) : AndroidViewModel(application), MainContract.Presenter {
    var viewCtrl: MainContract.ViewCtrl? = null

    private var isInactiveUser = false
    private var isNextProgramSignedUp = false
    private var isPromoAchieved = false
    private var isProgramExpired = false
    private var isDailyLimitAchieved = false
    /**
     * Public so that other code can mark an ad hoc trip as started. While it is true, the status
     * check will not start another one.
     */
    var startAdHocTrip = false
    private var isAdHocTripStatusDialogShown = false
    private var isStatusCheckedOnAdHoc = false

    // Stores the preferred vehicle details, then checks the survey status once and either
    // shows the dialog that matches the user's status or starts an ad hoc trip.
    override fun checkStatusOnAdHoc(incentive: RFIncentive?, captureResult: CaptureResult) {
        RFLog.d(TAG, "checkStatusOnAdHoc - isTripExist(): ${interactor.isTripExist()} - Status: ${RFTripProvider.STATUS}")
        Log.d(TAG, "checkStatusOnAdHoc: - isStatusCheckedOnAdHoc: $isStatusCheckedOnAdHoc")
        // With no preferred vehicle, these hold the text "null" rather than a null value, because
        // Kotlin's toString on null returns "null".
        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
        // Runs at most once per presenter while no trip exists. A failure clears
        // isStatusCheckedOnAdHoc so a later call retries. Once any status dialog has been shown,
        // this presenter never runs the check again, because nothing here clears
        // isAdHocTripStatusDialogShown.
        if (!isAdHocTripStatusDialogShown && !isStatusCheckedOnAdHoc &&
            !interactor.isTripExist()
        ) {
            // Set before the asynchronous check starts, so repeated calls made while it is still
            // running do not start a second check.
            isStatusCheckedOnAdHoc = true
            checkSurveyStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    private var d : Disposable? = null
                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }
                    override fun onError(error: Throwable) {
                        RFLog.d(TAG, "checkStatusOnAdHoc onError: $error")
                        // Both outcomes re-enable the main action and hide the processing
                        // indicator, so the screen never stays busy after the check ends.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        // isAdHocTripStatusDialogShown stays false on failure, so the next call
                        // checks the status again.
                        isStatusCheckedOnAdHoc = false
                    }
                    override fun onComplete() {
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        RFLog.d(TAG, "checkStatusOnAdHoc onComplete")
                        // The order of branches sets priority. Only the first matching status
                        // shows a dialog, and an ad hoc trip is considered only when none match.
                        if (isInactiveUser) {
                            RFLog.d(TAG, "isInactiveUser..")
                            // The activity must be set when the check completes.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("inactive_user_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss()}
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if(isNextProgramSignedUp) {
                            RFLog.d(TAG, "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("next_round_signed_up_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss()}
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if (isPromoAchieved) {
                            RFLog.d(TAG, "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("promo_achieved_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ -> dialog.dismiss()
                                    // Only the positive answer signs the user up for the next
                                    // round. The negative answer just dismisses the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(com.lantetix.rf.utils.RFConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            Log.d(TAG, "checkStatusOnAdHoc: isPromoAchieved")
                            isAdHocTripStatusDialogShown = true
                        } else if (isProgramExpired) {
                            RFLog.d(TAG, "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("program_expired_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ -> dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(com.lantetix.rf.utils.RFConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if (isDailyLimitAchieved) {
                            RFLog.d(TAG, "Daily Trip Limit Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("trip_limit_err"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else {
                            // Nothing starts if there is no closest incentive. Trip existence is
                            // checked again because a trip may have started while the status check
                            // was running. startAdHocTrip keeps a second ad hoc trip from
                            // starting.
                            interactor.getIncentiveClosest()?.let { incentiveClosest ->
                                if (!interactor.isTripExist() && !startAdHocTrip && incentiveClosest.adhocEnabled) {
                                    RFLog.d(TAG, "checkStatusOnAdHoc - start ad hoc trip..")
                                    RFLog.d(TAG, "isTripExist(): ${interactor.isTripExist()} - Status: ${RFTripProvider.STATUS}")
                                    startAdHocTrip(incentiveClosest, this@MainPresenter.dummyCameraCaptureResult)
                                }
                            }
                        }
                    }
                    // Emitted values are ignored. The outcome is decided only in onComplete or
                    // onError.
                    override fun onNext(t: String) {
                    }
                })
        }
    }

    override fun onShowVehicles() {
        activity?.router?.push(CarFragment().updateCarName(5), RFRouterHolder.Animation.RIGHT_SLIDE)
    }

    companion object {
        private const val TAG = "MainPresenter"
        var instance: RFUserProvider? = null

    }
}

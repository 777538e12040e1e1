package com.lantetix.rf.pages.main

import android.app.Application
import android.content.DialogInterface
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.rf.services.RFNotificationScheduler
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.APP_NAME
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Presenter for the main page, kept as an AndroidViewModel so its state outlives configuration
 * changes; viewCtrl is attached separately and may be null.
 */
class MainPresenter(application: Application, private val interactor: MainContract.Interactor) : AndroidViewModel(application), MainContract.Presenter {

    /**
     * Every call through viewCtrl is null-safe, so callbacks that arrive while no view is attached
     * are dropped.
     */
    var viewCtrl: MainContract.ViewCtrl? = null
    private var userProvider: RFUserProvider? = null
    private var surveyLink: String? = null
    private var surveyTitle: String? = null
    private var surveyBody: String? = null

    private var isInactiveUser: Boolean = false
    private var isPromoAchieved: Boolean = false
    private var isProgramExpired: Boolean = false
    private var isDailyLimitAchieved: Boolean = false
    private var isNextProgramSignedUp: Boolean = false
    private var isSurveyPopupVisible: Boolean = false
    private var isInTrip: Boolean = false

    /**
     * The survey check runs on the io scheduler, but every callback below runs on the main thread
     * because dialogs and view updates are made there.
     */
    override fun checkStatusOnOpen() {
        checkSurveyStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                private var d: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                // Emitted values are ignored; what happens next is decided in onComplete from the
                // state flags.
                override fun onNext(response: String) {

                }

                // On failure the main action is re-enabled and the spinner hidden, but no dialog
                // is shown and no offline cleanup runs.
                override fun onError(error: Throwable) {
                    RFLog.d("MainPresenter", "checkStatusOnOpen onError: $error")
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }

                override fun onComplete() {
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    RFLog.d("MainPresenter", "checkStatusOnOpen onComplete")
                    // This runs on the main thread, since onComplete is observed there.
                    val hasUnclosedTrips = interactor.hasUnclosedOfflineTrips()
                    Log.d("MainPresenter", "hasUnclosedTrips: $hasUnclosedTrips")

                    // The reminder and the offline trips file are kept while any offline trip is
                    // still unclosed.
                    if (!hasUnclosedTrips) {
                        // Cancel the scheduled notification if no unclosed offline trips are found
                        val scheduler = RFNotificationScheduler()
                        context?.let { scheduler.cancelScheduledNotification(it) }

                        // Delete "offline_trips.json" If No Unclosed Offline Trips Found
                        val offlineTripsFile = File(context?.filesDir, "offline_trips.json")
                        if (offlineTripsFile.exists()) {
                            offlineTripsFile.delete()
                            Log.d("MainPresenter", "Deleted file: ${offlineTripsFile.absolutePath}")
                        }
                    }

                    when {
                        // Only the first true branch runs, so at most one alert appears per open,
                        // in this order: inactive user, survey, next round signed up, promo,
                        // program expired, daily limit, and otherwise the trip folder cleanup.
                        isInactiveUser -> {
                            RFLog.d("MainPresenter", "isInactiveUser..")
                            // activity!! throws if no activity is available when a dialog is due.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(LANG.getText("inactive_user_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("inactive_user_alert_desc"))
                        }

                        // The survey is shown only when a link exists, no trip is in progress, no
                        // survey popup is already showing and the trip is not ad hoc.
                        !surveyLink.isNullOrEmpty() && !isInTrip && !isSurveyPopupVisible && !RFConstant.isAdHocTrip -> {
                            RFLog.d("MainPresenter", "onMainAction !surveyLink.isNullOrEmpty")
                            showSurveyDialog(surveyTitle, surveyBody, "survey_not_now_title", "survey_yes_button_title")
                            // The ad hoc survey flag is reset each time the survey dialog is
                            // shown.
                            RFConstant.isAdHocWebSurveyCompleted = false
                        }

                        isNextProgramSignedUp -> {
                            RFLog.d("MainPresenter", "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(LANG.getText("next_round_signed_up_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("next_round_signed_up_desc"))
                        }

                        isPromoAchieved -> {
                            RFLog.d("MainPresenter", "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(LANG.getText("promo_achieved_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("request_credit_answer_yes")) { dialog: DialogInterface, _ ->
                                    dialog.dismiss()
                                    // Agreeing here signs the user up for the next round;
                                    // declining only dismisses the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(LANG.getText("entry_audit_fail_answer_no")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("promo_achieved_alert_desc"))
                        }

                        isProgramExpired -> {
                            RFLog.d("MainPresenter", "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(LANG.getText("program_expired_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("request_credit_answer_yes")) { dialog: DialogInterface, _ ->
                                    dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(LANG.getText("entry_audit_fail_answer_no")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("program_expired_alert_desc"))
                        }

                        isDailyLimitAchieved -> {
                            RFLog.d("MainPresenter", "Daily Trip Limit Achieved")

                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(LANG.getText("trip_limit_err"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()

                            TTSProvider.get().speak(LANG.getText("trip_limit_err"))
                        }

                        else -> {
                            // Check that the directory "rf_offline" does not contain any files ending with the string ".created"
                            val trip_rf_offline = context?.filesDir?.subDir("rf_offline")?.listFiles { _, fileName ->
                                fileName.endsWith(".created")
                            } ?: emptyArray()
                            val trip_rf_pendings = context?.filesDir?.subDir("rf_pendings")?.listFiles { _, fileName ->
                                fileName.endsWith(".closingtrip")
                            } ?: emptyArray()

                            // rf_trips is cleared only when rf_offline has no ".created" file,
                            // rf_pendings has no ".closingtrip" file and the interactor reports no
                            // current trip. A null context or a null listing counts as empty.
                            if (trip_rf_offline.isEmpty() && trip_rf_pendings.isEmpty() && !interactor.isTripExist()) {
                                // List the files in the directory "rf_trips"
                                val trip_rf_trips = context?.filesDir?.subDir("rf_trips")?.listFiles() ?: emptyArray()
                                if (trip_rf_trips.isNotEmpty()) {
                                    // Deleting the "rf_trips" directory
                                    RFLog.d("MainPresenter", "clear rf_trips..")
                                    // context!! cannot fail here, because with a null context the
                                    // rf_trips listing above is empty and this line is not
                                    // reached.
                                    context!!.filesDir.subDir("rf_trips").deleteRecursively()
                                }
                            }
                        }
                    }
                }
            })
    }
}

package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant

class MainPresenter (private val application: Application) : AndroidViewModel(application),
    MainContract.Presenter {

    lateinit var userProvider: RFUserProvider
    private var lastTouchEpoc: Long = 0
    private var startAdHocTrip = false
    private lateinit var dummyCameraCaptureResult: CaptureResult

    private var warningDialog: RxDialog? = null

    lateinit var interactor: MainContract.Interactor

    // ============
    // Touch Intercept Handling
    // ============

    override fun onTouchInterceptor(): (ev: MotionEvent) -> Boolean {

        val now = System.currentTimeMillis()
        // setOf collapses the case where the closest incentive is also the one in range, and
        // filterNotNull drops whichever one is absent.
        val tollRoadIncentives = setOf(interactor.incentiveClosest, interactor.incentiveInRange).filterNotNull()

        // Returning true consumes the touch; returning false lets it reach the views below.
        return { ev ->

            if (warningDialog == null || warningDialog?.isShowing == false) {

                //do not send multiple intercepts in the same periods of time
                if (now - lastTouchEpoc < RFConstant.APP_CONFIG.touchInterceptDelay * 1000L) {
                    // Inside the delay window the touch passes through and the window restarts.
                    // touchInterceptDelay is in seconds, so 3 gives a 3000 ms window.
                    lastTouchEpoc = now
                    false
                    //in route and not-highway trip/not highway
                } else if (interactor.isInMotion() && !interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "isInMotion && !isInHOVPolygon")

                    interactor.isAppDisabledInMotion()
                    val message = RFConstant.LANG.getText("frag_main_not_touch_block")
                    // Keeping the dialog in warningDialog makes later touches get consumed while
                    // it is showing.
                    warningDialog = RxDialog.Builder(
                        activity!!, if (
                            activity?.isDayTime() == false
                        ) R.style.DialogNightTheme else R.style.DialogDayTheme
                    )
                        .setMessage(message)
                        .setCancelable(true)
                        .setTimeout(10, -2) {
                            // Clearing the field when the timeout fires lets the next touch raise
                            // a fresh warning.
                            warningDialog = null
                        }
                        .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                    //in route and in highway inside polygon
                } else if (interactor.isInMotion() && interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "isInMotion && isInHOVPolygon")

                    interactor.isAppDisabledInMotion()
                    val message = RFConstant.LANG.getText("frag_main_not_touch_block")
                    warningDialog = RxDialog.Builder(
                        activity!!, if (
                                activity?.isDayTime() == false
                            ) R.style.DialogNightTheme else R.style.DialogDayTheme
                        )
                            .setMessage(message)
                            .setCancelable(true)
                            .setTimeout(10, -2) {
                                warningDialog = null
                            }
                            .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                    //not in motion and inside polygon
                } else if (!interactor.isInMotion() && interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "!isInMotion && isInHOVPolygon")

                    interactor.isAppDisabledInMotion()
                    val message = RFConstant.LANG.getText("dashboard_app_disabled_on_highway_warning")
                    warningDialog = RxDialog.Builder(
                            activity!!, if (
                                activity?.isDayTime() == false
                            ) R.style.DialogNightTheme else R.style.DialogDayTheme
                        )
                            .setMessage(message)
                            .setCancelable(true)
                            .setTitle(RFConstant.LANG.getText("dashboard_vehicle_on_highway_title"))
                            .setTimeout(5)
                            .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                } else {
                    // If the device is not in motion and outside every polygon, the touch passes
                    // through.
                    false
                }

            } else {
                // a warning is already showing: keep consuming the touch
                true
            }

        }
    }

    // ============
    // Speech Recognizer Handling
    // ============

    override fun speechRecognizerResult(data: String?) {

        RFLog.d("MainPresenter", "speechRecognizer Result data: $data")
        Log.d("MainPresenter", "speechRecognizer Result data: $data")

        val closest = interactor.incentiveClosest

        val affirmatives = listOf("yes", "yeah", "sure", "okay", "ok", "affirmative")
        // Word boundaries make "yes please" match but not "eyes" or "token".
        val regex = Regex("\\b(?:${affirmatives.joinToString("|")})\\b")

        // A null result becomes the text "null", which matches no affirmative. Only a closest
        // incentive of type 1 starts an ad-hoc trip.
        if (regex.containsMatchIn(data.toString()) && closest != null &&  closest.type == 1) {
            RFLog.d("MainPresenter", "activityResult - speechRecognizer starting ad-hoc trip..")
            Log.d("MainPresenter", "activityResult - speechRecognizer starting ad-hoc trip..")
            startAdHocTrip(closest, dummyCameraCaptureResult)
        }

    }

    // =============
    // Convenience Methods
    // =============

    private fun notifyMainButtonNotAvailable(incentive: RFIncentive?) {

        val title: String
        val message: String

        // The has-trip texts need both a trip and an occupancy above zero. A trip with zero
        // occupancy falls through to the no-trip texts.
        if (interactor.isTripExist() && interactor.tripOccupancy > 0) {
            title = RFConstant.LANG.getText("frag_main_action_main_na_has_trip_title")
            message =
                if (interactor.getAuditCandidates(2).isNotEmpty()) {
                    RFConstant.LANG.getText("frag_main_action_main_na_has_trip_with_audit_desc")
                } else {
                    RFConstant.LANG.getText("frag_main_action_main_na_has_trip_desc")
                }
        } else {

            // Type 1 selects the hw_trip texts, and a null incentive takes the generic ones.
            if (incentive != null && incentive.type == 1) {
                title = RFConstant.LANG.getText("frag_main_action_main_na_no_trip_hw_trip_title")
                message =
                    RFConstant.LANG.getText("frag_main_action_main_na_no_trip_hw_trip_desc")
            } else {
                title = RFConstant.LANG.getText("frag_main_action_main_na_no_trip_title")
                message =
                    RFConstant.LANG.getText("frag_main_action_main_na_no_trip_desc")
            }
        }

        // Without an activity no dialog is shown, even though the texts were already looked up.
        val context: Context = activity ?: return

        RxDialog.Builder(
            context, if (
                activity?.isDayTime() == false
            ) R.style.DialogNightTheme else R.style.DialogDayTheme
        )
            .setTitle(title)
            .setMessage(message)
            .setTimeout(10)
            .create()
            .show()
    }


}

package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.content.Context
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
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.subDir
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.RFUserProvider.Companion.currentUser
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.hasPermissions
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import com.lantetix.rf.utils.RFConstant as RFAppConstant

/**
 * Presenter for the main screen. It survives configuration changes as an AndroidViewModel, and the
 * view attaches and detaches itself through viewCtrl.
 */
class MainPresenter(application: Application, val interactor: MainContract.Interactor) : AndroidViewModel(application), MainContract.Presenter {
    /**
     * In onComplete, true suppresses the survey prompt and makes the bypass-camera Yes recover the
     * trip instead of starting a new one.
     */
    private var isInTrip = false
    private var isDailyLimitAchieved = false
    private var isProgramExpired = false
    private var isPromoAchieved = false
    private var isNextProgramSignedUp = false
    /**
     * This is the highest-priority flag in onComplete: when it is true, none of the other checks
     * or the trip start run on that tap.
     */
    private var isInactiveUser = false
    /**
     * While this is true, no survey dialog is opened from onMainAction, so two survey dialogs are
     * not stacked.
     */
    private var isSurveyPopupVisible = false
    /**
     * Every call through this uses ?., so while no view is attached the presenter's button and
     * processing updates are skipped.
     */
    var viewCtrl: MainContract.ViewCtrl? = null
    private var recoveryData: TripHttp.Response.SurveyStatus.RecoveryData? = null
    private var updateCarName = 0
    /**
     * A non-empty surveyLink is what marks a survey as pending for every survey check in
     * onMainAction. Null or empty means none.
     */
    private var surveyLink: String? = null
    private var surveyBody: String? = null
    private var surveyTitle: String? = null
    private var startLocationFromTripRecovery: DoubleArray? = null
    private var currentLocationFromTripRecovery: DoubleArray? = null

    /**
     * Handles the main button. The checks run in this order:
     */
    override fun onMainAction() {
        RFLog.d(TAG, "onMainAction")
        // The button is disabled and processing shown before any check, so repeated taps cannot
        // start a second flow while a dialog or request is pending. The branches below restore
        // both when their dialog closes or the request ends.
        viewCtrl?.setMainAction(false)
        viewCtrl?.presentProcessing(true)

        // These log the values left by the previous tap, before they are overwritten just below.
        Log.d(TAG, "RFConstant.preferredVehicleId: " + RFConstant.preferredVehicleId)
        Log.d(TAG, "RFConstant.tvlStatus: " + RFConstant.tvlStatus)
        Log.d(TAG, "RFConstant.tvlAsOfFile: " + RFConstant.tvlAsOfFile)

        // `?.id.toString()` turns a missing preferred vehicle into the four-character string
        // "null", not Kotlin null. The same happens for tvlStatus and tvlAsOfFile. After these
        // lines the three RFConstant fields are never null, so a null check on them cannot detect
        // a missing vehicle; only a comparison with "null" does.
        RFConstant.preferredVehicleId = currentUser().preferredVehicle?.id.toString()
        RFConstant.tvlStatus = currentUser().preferredVehicle?.tvlStatus.toString()
        RFConstant.tvlAsOfFile = currentUser().preferredVehicle?.tvlAsOfFile.toString()

        // The in-range incentive is fetched once and reused by the HOV, hotspot and end-trip
        // checks. The running-trip branch fetches it again for its status.
        val incentiveInRange = interactor.getIncentiveInRange()
        val isInHOVZone = incentiveInRange != null && incentiveInRange.type == 2
        val isInHotspotZone = interactor.isIncentiveNotified(incentiveInRange)
        val isHovVerified = interactor.getIncentiveStatus(incentiveInRange) == RFIncentive.Status.GRANTED
        // true only when there is at least one permission and all of them are granted
        val isPermissionGranted = activity?.let { hasPermissions(it, interactor.getRequiredPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false
        // A null context counts as location disabled, which leads to the GPS dialog.
        val isLocationEnabled = context?.let { isLocationEnabled(it) } ?: false
        RFLog.d(TAG, "gpsEnabled: $isLocationEnabled")
        // cameraPermissions is passed to the permission instruction, while each grant check calls
        // getCameraPermissions() again.
        val requiredPermissions = interactor.getRequiredPermissions()
        val cameraPermissions = interactor.getCameraPermissions()


        // Permissions are checked before location services, so a user missing both sees only the
        // permission instruction on this tap.
        if (!isPermissionGranted) {
            showPermissionInstruction(requiredPermissions)
        } else if (!isLocationEnabled) {
            // The dismiss listener and the positive button both restore the button and hide
            // processing. Dismissing through the button also runs the listener.
            RxDialog.Builder(activity!!)
                .setTitle(RFAppConstant.LANG.getText("frag_no_gps_title"))
                .setMessage(RFAppConstant.LANG.getText("frag_no_gps_desc"))
                .setOnDismissListener {
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                .setPositiveButton(RFAppConstant.LANG.getText("frag_no_gps_positive")) { dialog, _ ->
                    dialog.dismiss()
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                .create()
                .show()
        } else if (RFAppConstant.APP_CONFIG.tripStrategyLevel == 0 && interactor.isInMotion()) {
            notifyMainButtonNotAvailable(incentiveInRange)
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
        } else if (RFAppConstant.APP_CONFIG.tripStrategyLevel == 1 && incentiveInRange != null && incentiveInRange.type == 1) {
            notifyMainButtonNotAvailable(incentiveInRange)
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
        } else if (interactor.isTripExist() && interactor.getTripOccupancy() != 0) {

            // In a verified type-2 zone the trip ends at once, with no confirmation. This passes
            // the hotspot flag from isIncentiveNotified, where the other paths pass true.
            if (isInHOVZone && isHovVerified) {
                // autoCloseTrip is cleared before every endTrip call made from this screen.
                RFConstant.autoCloseTrip = false
                endTrip(incentiveInRange, isInHotspotZone)
            } else {

                val closestIncentive = interactor.getIncentiveClosest()
                val inRangeIncentive = interactor.getIncentiveInRange()
                val inRangeIncentiveStatus = interactor.getIncentiveStatus(inRangeIncentive)
                val closestIncentiveStatus = interactor.getIncentiveStatus(closestIncentive)
                // The in-range incentive's status wins. The closest incentive's status is used
                // only when the in-range status is null.
                val status = inRangeIncentiveStatus ?: closestIncentiveStatus

                Log.d(TAG, "inRangeIncentiveStatus- granted: " + (inRangeIncentiveStatus == RFIncentive.Status.GRANTED).toString())
                Log.d(TAG, "closestIncentiveStatus- granted: " + (closestIncentiveStatus == RFIncentive.Status.GRANTED).toString())
                Log.d(TAG, "status- granted: " + (status == RFIncentive.Status.GRANTED).toString())


                val validPolygon = interactor.getIncentives()

                // With reverification required, three cases are checked in order:
                if (viewCtrl?.isReverificationRequired() == true) {
                    // A survey counts as pending when surveyLink is non-empty and no survey dialog
                    // is already up. The prompt in onComplete tests isAdHocTrip the opposite way,
                    // so for a given trip type only one of the two can fire.
                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip()) {
                        showSurveyDialog(
                            "complete_survey_title",
                            "survey_cannot_create_trip",
                            "survey_cancel",
                            "survey_yes_button_title",
                            false
                        )
                    } else {

                        // getAuditCandidates(2) is called again for each log line, so it runs
                        // three times when the list is non-empty.
                        if (interactor.getAuditCandidates(2).isNotEmpty()) {
                            Log.d(
                                TAG,
                                "getAuditCandidates: " + interactor.getAuditCandidates(
                                    2
                                )
                            )
                            RFLog.d(
                                TAG,
                                "getAuditCandidates: " + interactor.getAuditCandidates(
                                    2
                                )
                            )
                            // This is cleared before the permission check, so it stays false even
                            // when only the permission instruction is shown and endTrip is not
                            // called.
                            RFConstant.autoCloseTrip = false

                            // Camera permissions follow the same all-granted rule. When they are
                            // missing, processing is hidden before the instruction is shown.
                            if (!(activity?.let { hasPermissions(it, interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false)) {
                                viewCtrl?.presentProcessing(false)
                                showPermissionInstruction(cameraPermissions)
                            } else {
                                endTrip(incentiveInRange, true)
                            }

                        } else {

                            // This custom dialog is shared with the non-reverification branch
                            // below. Yes ends the trip, No opens a cancel confirmation, and the
                            // car row opens CarFragment.
                            val dialog = Dialog(activity!!)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setCancelable(true)
                            dialog.setContentView(R.layout.dialog_custom_change_car)
                            val window: Window? = dialog.window
                            window?.setBackgroundDrawable(
                                ColorDrawable(Color.TRANSPARENT)
                            )

                            // Records whether this dialog closed through Yes. Any other close
                            // hides the processing indicator in the dismiss listener: back press,
                            // outside touch (the dialog is cancelable), the change-car row, or No.
                            // After Yes the indicator stays up because endTrip follows. The main
                            // action is re-enabled on every close.
                            var yesBtnTap = false

                            dialog.setOnDismissListener {
                                if (!yesBtnTap) {
                                    viewCtrl?.presentProcessing(false)
                                }
                                viewCtrl?.setMainAction(true)
                            }

                            // Without a preferred vehicle the change-car row is hidden. A GONE
                            // view receives no touches, so the click listener below fires only
                            // when a vehicle name is shown.
                            if (currentUser().preferredVehicle != null) {
                                val tvCarName: AppCompatTextView = dialog.findViewById(R.id.tv_car_name)
                                tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                                // for underline text
                                tvCarName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                                tvCarName.text = currentUser().preferredVehicle!!.displayName
                            } else {
                                val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                                rlChangeCar.visibility = View.GONE
                            }

                            val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                            rlChangeCar.setOnClickListener {
                                dialog.dismiss()
                                viewCtrl?.presentProcessing(false)
                                viewCtrl?.setMainAction(true)
                                // These end-trip dialogs pass updateCarName(3) to CarFragment. The
                                // vehicle-status dialogs further down pass 0.
                                activity?.router?.push(
                                    CarFragment().updateCarName(3) as Fragment,
                                    RFRouterHolder.Animation.RIGHT_SLIDE
                                )
                            }

                            val tvTitle: AppCompatTextView = dialog.findViewById(R.id.tv_title)
                            tvTitle.setTextColor(resHolder.colorText.primary)
                            // The message view carries the question, so the title view stays
                            // hidden.
                            tvTitle.visibility = View.GONE

                            val tvMsg: AppCompatTextView = dialog.findViewById(R.id.tv_message)
                            tvMsg.setTextColor(resHolder.colorText.primary)
                            tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")



                            val yesButton: AppCompatTextView = dialog.findViewById(R.id.btn_positive)
                            yesButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")

                            val noButton: AppCompatTextView = dialog.findViewById(R.id.btn_neutral)
                            noButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")

                            // Only two buttons are shown: btn_positive acts as Yes and btn_neutral
                            // as No.
                            val btnNegative: AppCompatTextView = dialog.findViewById(R.id.btn_negative)
                            btnNegative.visibility = View.GONE


                            //yes button tap
                            yesButton.setOnClickListener {
                                // This must be set before dismiss() so the dismiss listener sees
                                // it and leaves the processing indicator showing while the trip
                                // ends.
                                yesBtnTap = true
                                dialog.dismiss()
                                RFConstant.autoCloseTrip = false
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                                )
                                endTrip(incentiveInRange, true)
                            }

                            //no button tap
                            noButton.setOnClickListener {
                                // No closes the first dialog, whose listener re-enables the button
                                // and hides processing. It then asks again with a non-cancelable
                                // dialog, so only that dialog's two buttons can close it.
                                dialog.dismiss()
                                RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime())) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                    .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                    .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                    .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { cDialog, _ ->
                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        cDialog.dismiss()
                                        RFLog.d(
                                            TAG,
                                            "tap " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                        )
                                    }
                                    .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip()) {
                                            // When a survey is pending for an ad hoc trip, the
                                            // survey dialog replaces the cancellation and endTrip
                                            // is not called. The confirmation still closes
                                            // afterwards.
                                            showSurveyDialog(
                                                "complete_survey_title",
                                                "survey_cannot_create_trip",
                                                "survey_cancel",
                                                "survey_yes_button_title",
                                                false
                                            )
                                        } else {
                                            // Both flags are set before endTrip. Here the
                                            // incentive is passed as null, while the no-reward
                                            // dialog further down passes incentiveInRange.
                                            RFConstant.cancelTripOnDialog = true
                                            RFConstant.autoCloseTrip = false
                                            RFLog.d(
                                                TAG,
                                                "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                            )
                                            endTrip(null, true)
                                        }
                                        dialog.dismiss()
                                    }
                                    .setCancelable(false)
                                    .create()
                                    .show()
                            }

                            dialog.show()

                        }

                    }

                } else {

                    // Outside the reverification path, the confirmation dialog appears only when
                    // the status is GRANTED and the current location lies outside every polygon
                    // from getIncentives(). Every other case gets the no-reward cancel dialog.
                    if ((status == RFIncentive.Status.GRANTED) && interactor.isLocationInsideAnyPolygon(validPolygon).not()) {

                        Log.d(
                            TAG,
                            "if vehicle outside polygon, and status is granted"
                        )

                        RFLog.d(
                            TAG,
                            "if vehicle outside polygon, and status is granted"
                        )

                        // This is the same dialog, with the same handlers, as in the
                        // reverification branch. A change to one needs the same change in the
                        // other for both paths to behave alike.
                        val dialog = Dialog(activity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(true)
                        dialog.setContentView(R.layout.dialog_custom_change_car)
                        val window: Window? = dialog.window
                        window?.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )

                        var yesBtnTap = false

                        dialog.setOnDismissListener {
                            if (!yesBtnTap) {
                                viewCtrl?.presentProcessing(false)
                            }
                            viewCtrl?.setMainAction(true)
                        }

                        if (currentUser().preferredVehicle != null) {
                            val tvCarName: AppCompatTextView = dialog.findViewById(R.id.tv_car_name)
                            tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                            // for underline text
                            tvCarName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                            tvCarName.text = currentUser().preferredVehicle!!.displayName
                        } else {
                            val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                            rlChangeCar.visibility = View.GONE
                        }

                        val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                        rlChangeCar.setOnClickListener {
                            dialog.dismiss()
                            viewCtrl?.presentProcessing(false)
                            viewCtrl?.setMainAction(true)
                            activity?.router?.push(
                                CarFragment().updateCarName(3) as Fragment,
                                RFRouterHolder.Animation.RIGHT_SLIDE
                            )
                        }

                        val tvTitle: AppCompatTextView = dialog.findViewById(R.id.tv_title)
                        tvTitle.setTextColor(resHolder.colorText.primary)
                        tvTitle.visibility = View.GONE

                        val tvMsg: AppCompatTextView = dialog.findViewById(R.id.tv_message)
                        tvMsg.setTextColor(resHolder.colorText.primary)
                        tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")



                        val yesButton: AppCompatTextView = dialog.findViewById(R.id.btn_positive)
                        yesButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")

                        val noButton: AppCompatTextView = dialog.findViewById(R.id.btn_neutral)
                        noButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")

                        val btnNegative: AppCompatTextView = dialog.findViewById(R.id.btn_negative)
                        btnNegative.visibility = View.GONE


                        //yes button tap
                        yesButton.setOnClickListener {
                            yesBtnTap = true
                            dialog.dismiss()
                            RFConstant.autoCloseTrip = false
                            RFLog.d(
                                TAG,
                                "tap - " + RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                            )
                            endTrip(incentiveInRange, true)
                        }

                        //no button tap
                        noButton.setOnClickListener {
                            dialog.dismiss()
                            RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime())) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { cDialog, _ ->
                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)
                                    cDialog.dismiss()
                                    RFLog.d(
                                        TAG,
                                        "tap " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                    )
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip()) {
                                        showSurveyDialog(
                                            "complete_survey_title",
                                            "survey_cannot_create_trip",
                                            "survey_cancel",
                                            "survey_yes_button_title",
                                            false
                                        )
                                    } else {
                                        RFConstant.cancelTripOnDialog = true
                                        RFConstant.autoCloseTrip = false
                                        RFLog.d(
                                            TAG,
                                            "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                        )
                                        endTrip(null, true)
                                    }
                                    dialog.dismiss()
                                }
                                .setCancelable(false)
                                .create()
                                .show()
                        }

                        dialog.show()
                    } else {
                        // The no-reward cancel dialog is non-cancelable, so only its buttons close
                        // it. Its Yes ends the trip with incentiveInRange rather than null.
                        RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime())) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                            .setMessage(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_desc"))
                            .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { dialog, _ ->
                                viewCtrl?.setMainAction(true)
                                viewCtrl?.presentProcessing(false)
                                dialog.dismiss()
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                )
                            }
                            .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                )
                                if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip()) {
                                    showSurveyDialog(
                                        "complete_survey_title",
                                        "survey_cannot_create_trip",
                                        "survey_cancel",
                                        "survey_yes_button_title",
                                        false
                                    )
                                } else {
                                    // The survey check runs after the tap is logged. A pending
                                    // survey on an ad hoc trip keeps the trip running.
                                    RFConstant.cancelTripOnDialog = true
                                    RFConstant.autoCloseTrip = false
                                    endTrip(incentiveInRange, true)
                                }
                                dialog.dismiss()
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                }
            }
        } else {

            // The bypass-camera start below uses the closest incentive, while verifyHOV uses the
            // in-range one.
            val incentive = interactor.getIncentiveClosest()

            // The request runs on the io scheduler and its results are delivered on the Android
            // main thread, so every dialog in the observer is built there. Only terminal events
            // matter: onComplete runs the start checks and onError runs the offline path.
            checkSurveyStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    private var d: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    // The button is restored and processing hidden before any dialog, so no
                    // outcome below leaves the screen locked.
                    override fun onError(error: Throwable) {
                        RFLog.d(TAG, "checkSurveyStatus onError: $error")

                        // This local is read before the fallback below copies vehicles[0] into
                        // preferredVehicle. A user who has vehicles but no preferred vehicle
                        // therefore still has null here on this pass. Every tvlStatus test below
                        // fails, and the final else shows the status-0 dialog. The fallback only
                        // takes effect on the next tap.
                        val preferredVehicle = currentUser().preferredVehicle

                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        //record remaining offline trips
                        //show offline trip warning if it exceed the maximum offline trip configuration

                        val createdTrips: Array<File>? = context?.filesDir?.let { subDir(it, "rf_offline")?.listFiles { f -> f.name.endsWith(".created") } }
                        val createdTripsMe = createdTrips ?: arrayOf()
                        Log.d(TAG, "checkSurveyStatus createdTrips: " + createdTripsMe.size)

                        //If there is vehicle get the first vehicle on the vehicle list
                        if (currentUser().preferredVehicle != null) {
                            RFConstant.preferredVehicleId = currentUser().preferredVehicle?.id.toString()
                        } else if (currentUser().vehicles.size > 0) {
                            currentUser().preferredVehicle = currentUser().vehicles[0]
                            RFConstant.preferredVehicleId = currentUser().preferredVehicle?.id.toString()

                        }


                        // Only an IO failure, as judged by isIOException, is treated as offline
                        // and continues to the offline limit and vehicle checks. Any other error
                        // shows its message and goes no further.
                        if (isIOException(error)) {
                            val ctx = context
                            val isWifiConnected = ctx?.let { RFNetworkHolder(it).isWifiConnected } ?: false
                            val netTitle = RFAppConstant.LANG.getText(
                                if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title"
                            )
                            val netMessage = RFAppConstant.LANG.getText(
                                if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc"
                            )

                            //record remaining offline trips
                            val totalOfflineTripsAllowed: Int = RFAppConstant.APP_CONFIG.numberOfOfflineTripsAllowed
                            // The count of .created files is compared with >=, so the configured
                            // limit is the count at which starting stops. With a limit of 3, three
                            // pending offline trips already show the warning and no start flow
                            // runs. A limit of 0 always warns.
                            if(createdTripsMe.size >= totalOfflineTripsAllowed){
                                //show warning dialog
                                RFLog.d(TAG, "show dialog: " + RFAppConstant.LANG.getText("offline-trip-warning-body"))
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("offline-trip-warning-title"))
                                    .setMessage(RFAppConstant.LANG.getText("offline-trip-warning-body"))
                                    .setPositiveButton(RFAppConstant.LANG.getText("okay")) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else {
                                //If vehicle is empty
                                if(currentUser().vehicles.size == 0){
                                    Log.d(TAG, "vehicles is empty..")
                                    // Status chain, checked in this order after the no-vehicle
                                    // case:
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("main_fragment_no_vehicle_title"))
                                        .setMessage(RFAppConstant.LANG.getText("main_fragment_no_vehicle_message"))
                                        .setPositiveButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_positive")) { dialog, _ ->
                                            dialog.dismiss()
                                            activity?.router?.push(VehicleFragment() as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)

                                        }
                                        .setNeutralButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_neutral")) { dialog, _ ->

                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                }else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("0")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "main_fragment_no_vehicle_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                VehicleFragment() as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "main_fragment_no_vehicle_neutral"
                                            )
                                        ) { dialog, _ ->

                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("3")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_3_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_3_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("4")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_4_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_4_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("5")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_5_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_5_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("6")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_6_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_6_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("null")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("none")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (!preferredVehicle?.tvlStatus.isNullOrEmpty()) {
                                    // Reached only for a non-empty tvlStatus other than "0", "3",
                                    // "4", "5", "6", "null" and "none". Any such value is allowed
                                    // to start a trip.
                                    if (RFAppConstant.APP_CONFIG.bypassEntryCamera) {
                                        val dialog = RxDialog.Builder(activity!!).setCancelable(true).setTitle(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_title"))
                                            .setPositiveButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_yes")) { dialog, _ ->
                                                dialog.dismiss()
                                                // Both recovery locations are reset to empty arrays,
                                                // not null, before a fresh start.
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                startTripWithoutCamera(incentive, getDummyCameraCaptureResult())
                                            }.setNegativeButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_no")) { dialog, _ -> dialog.dismiss() }.create()

                                        dialog.show()


                                    } else {
                                        // Without the bypass, the trip starts only through
                                        // verifyHOV and only after every camera permission is
                                        // granted.
                                        val isPermissionGranted = activity?.let { hasPermissions(it, interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false

                                        if (!isPermissionGranted) {
                                            showPermissionInstruction(cameraPermissions)
                                        } else {
                                            startLocationFromTripRecovery = DoubleArray(0)
                                            currentLocationFromTripRecovery = DoubleArray(0)
                                            // verifyHOV gets the in-range incentive, which may be
                                            // null outside every zone.
                                            verifyHOV(incentiveInRange)
                                        }
                                    }


                                } else {
                                    RFLog.d(TAG, "tvlStatus: isNullOrEmpty()")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()

                                }
                            }
                        } else {
                            //Show exception error
                            RxDialog.Builder(activity!!)
                                .setMessage(error.message)
                                .setPositiveButton(RFAppConstant.LANG.getText("general_error_dismiss")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                            // The message is spoken only when it is non-null. The dialog above is
                            // shown either way.
                            error.message?.let { TTSProvider.get().speak(it) }
                        }
                    }

                    // Only the first matching condition shows its dialog, and nothing further
                    // runs. The order is:
                    override fun onComplete() {
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        // Same ordering as in onError: this is captured before the vehicles[0]
                        // fallback below. On this pass a user without a preferred vehicle gets the
                        // tvlStatus isNullOrEmpty dialog, even when a fallback vehicle exists.
                        val preferredVehicle = currentUser().preferredVehicle

                        RFLog.d(TAG, "checkSurveyStatus onComplete")
                        Log.d(TAG, "onComplete - bypassEntryCamera: " +  RFAppConstant.APP_CONFIG.bypassEntryCamera)
                        RFLog.d(TAG, "onComplete - bypassEntryCamera: " +  RFAppConstant.APP_CONFIG.bypassEntryCamera)




                        //If there is vehicle get the first vehicle on the vehicle list
                        if (currentUser().preferredVehicle != null) {
                            RFConstant.preferredVehicleId = currentUser().preferredVehicle?.id.toString()
                        } else if (currentUser().vehicles.size > 0) {
                            currentUser().preferredVehicle = currentUser().vehicles[0]
                            RFConstant.preferredVehicleId = currentUser().preferredVehicle?.id.toString()

                        }


                        if (isInactiveUser) {
                            RFLog.d(TAG, "isInactiveUser..")
                            // String.format puts APP_NAME into the first placeholder of the
                            // localized text. A text without a placeholder is shown as is.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("inactive_user_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (!surveyLink.isNullOrEmpty() && !isInTrip && !isSurveyPopupVisible && !RFConstant.isAdHocTrip()) {
                            // This prompt uses surveyTitle and surveyBody as given, not
                            // localization keys. It requires that no trip is in progress, that no
                            // survey dialog is open, and that the trip is not ad hoc.
                            RFLog.d(TAG, "onMainAction !surveyLink.isNullOrEmpty")
                            showSurveyDialog(surveyTitle, surveyBody, "survey_not_now_title", "survey_yes_button_title")
                        } else if (isNextProgramSignedUp) {
                            // This is checked before promo and expiry, so a user already signed up
                            // for the next round is not offered the sign-up again on this tap.
                            RFLog.d(TAG, "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("next_round_signed_up_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isPromoAchieved) {
                            RFLog.d(TAG, "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("promo_achieved_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ ->
                                    dialog.dismiss()
                                    // Yes on the promo and expiry dialogs signs the user up for
                                    // the next round. No only closes the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isProgramExpired) {
                            RFLog.d(TAG, "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("program_expired_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ ->
                                    dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isDailyLimitAchieved) {
                            RFLog.d(TAG, "Daily Trip Limit Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("trip_limit_err"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (currentUser().vehicles.size == 0) {
                            Log.d(TAG, "vehicles is empty..")
                            RxDialog.Builder(activity!!)
                                .setTitle(RFAppConstant.LANG.getText("main_fragment_no_vehicle_title"))
                                .setMessage(RFAppConstant.LANG.getText("main_fragment_no_vehicle_message"))
                                .setPositiveButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_positive")) { dialog, _ ->
                                    dialog.dismiss()
                                    activity?.router?.push(VehicleFragment() as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)

                                }
                                .setNeutralButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_neutral")) { dialog, _ ->

                                    dialog.dismiss()

                                }
                                .create()
                                .show()
                        } else if (!preferredVehicle?.tvlStatus.isNullOrEmpty()) {
                            // This is the same status chain as in onError, but entry requires a
                            // non-empty tvlStatus. A Kotlin null status therefore skips the chain
                            // and reaches the final else below, and the "null" branch here only
                            // matches the literal text "null".
                            if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("0")
                            ) {


                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "main_fragment_no_vehicle_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            VehicleFragment() as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "main_fragment_no_vehicle_neutral"
                                        )
                                    ) { dialog, _ ->

                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("3")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_3_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_3_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("4")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_4_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_4_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("5")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_5_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_5_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("6")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_6_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_6_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("null")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("none")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else {

                                if (RFAppConstant.APP_CONFIG.bypassEntryCamera) {

                                    // Unlike the onError path, this confirmation sets a timeout of
                                    // 20 on the RxDialog and has a recovery branch for isInTrip.
                                    // Starting without the camera uses the closest incentive and
                                    // getDummyCameraCaptureResult() instead of verifyHOV.
                                    val dialog = RxDialog.Builder(activity!!)
                                        .setCancelable(true)
                                        .setTimeout(20)
                                        .setTitle(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_title"))
                                        .setPositiveButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_yes")) { dialog, _ ->

                                            dialog.dismiss()

                                            //if trip is recovered
                                            if (isInTrip) {
                                                // Yes on a recovered trip restores it instead of
                                                // starting a new one. getRecoveryData() is
                                                // dereferenced with !! three times and context once,
                                                // so both must be non-null whenever isInTrip is
                                                // true, or this handler throws. Trip state is
                                                // restored first, then the incentive records for the
                                                // same tripId, and then the warning dialog is shown.
                                                Log.d(TAG, "isInTripppp: $isInTrip - Recover trip")

                                                //recover trip
                                                RFTripProvider.fromRecovery(context!!, getRecoveryData()!!)

                                                RFIncentiveProvider.fromRecovery(
                                                    getRecoveryData()!!.tripId,
                                                    getRecoveryData()!!.records
                                                )

                                                //show dialog warning
                                                RxDialog.Builder(
                                                    activity!!,
                                                    if ((activity != null) && (!activity!!.isDayTime())) R.style.DialogNightTheme else R.style.DialogDayTheme
                                                )
                                                    .setTitle(RFAppConstant.LANG.getText("recovered_from_another_device_title"))
                                                    .setMessage(
                                                        RFAppConstant.LANG.getText("recovered_from_another_device_desc")
                                                    )
                                                    .setPositiveButton(RFAppConstant.LANG.getText("confirm_understanding_action")) { rDialog, _ -> rDialog.dismiss() }
                                                    .create()
                                                    .show()
                                            } else {
                                                // Same reset as before every other fresh start, so
                                                // only the recovery branch above keeps recovered
                                                // locations.
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                startTripWithoutCamera(incentive, getDummyCameraCaptureResult())

                                            }


                                        }.setNegativeButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_no")) { dialog, _ -> dialog.dismiss() }.create()

                                    dialog.show()

                                } else {

                                    // When the stored video-dialog flag is true, the video step is
                                    // skipped and the flow goes straight to the camera permission
                                    // check. When it is false, playVideo has to return true first.
                                    val isCameraPermissionEnabled = RFPreferenceProvider.loadVideoDialog(RFApplication.INSTANCE)

                                    // This is computed once, before any video plays. It uses the
                                    // same all-granted rule as the start of onMainAction, so an
                                    // empty or missing permission map counts as not granted.
                                    val isPermissionGranted = activity?.let { hasPermissions(it, interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false

                                    if (isCameraPermissionEnabled) {
                                        if (!isPermissionGranted) {
                                            showPermissionInstruction(cameraPermissions)
                                        } else {
                                            startLocationFromTripRecovery = DoubleArray(0)
                                            currentLocationFromTripRecovery = DoubleArray(0)
                                            verifyHOV(incentiveInRange)
                                        }
                                    } else {
                                        // The result is compared with == true, so both false and
                                        // null stop the flow here, without a permission check or a
                                        // start. Only an explicit true continues to the camera
                                        // check.
                                        if (playVideo(incentiveInRange) == true) {
                                            if (!isPermissionGranted) {
                                                showPermissionInstruction(cameraPermissions)
                                            } else {
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                verifyHOV(incentiveInRange)
                                            }
                                        }
                                    }
                                }
                            }


                        } else {
                            // Reached when there is no preferred vehicle, or its tvlStatus is null
                            // or empty. This shows the status-0 texts and offers CarFragment.
                            RFLog.d(TAG, "tvlStatus: isNullOrEmpty()")
                            Log.d(TAG, "tvlStatus: isNullOrEmpty()")

                            //RxDialog.Builder
                            RxDialog.Builder(activity!!)
                                .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                .setPositiveButton(
                                    RFAppConstant.LANG.getText(
                                        "tvl_status_0_positive"
                                    )
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    //Call change car
                                    activity?.router?.push(
                                        CarFragment().updateCarName(0) as Fragment,
                                        RFRouterHolder.Animation.RIGHT_SLIDE
                                    )
                                }
                                .setNeutralButton(
                                    RFAppConstant.LANG.getText(
                                        "tvl_status_0_neutral"
                                    )
                                ) { dialog, _ ->
                                    dialog.dismiss()

                                }
                                .create()
                                .show()


                        }
                    }

                    // Values emitted by checkSurveyStatus are ignored. Only completion or error
                    // drives the flow.
                    override fun onNext(s: String) {

                    }
                })
        }

    }


    /**
     * This single tag is used for both Log and RFLog output from this presenter.
     */
    companion object {
        private const val TAG = "MainPresenter"
    }
}

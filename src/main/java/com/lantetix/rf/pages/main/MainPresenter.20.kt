package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant as CoreRFConstant
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.hasPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Drives the main screen's trip-ending prompts. View work goes through viewCtrl, and trip and
 * incentive data come from interactor.
 */
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {


    /**
     * Nullable, and every view call below is null-safe, so those calls do nothing while no view is
     * attached.
     */
    var viewCtrl: MainContract.ViewCtrl? = null
    val gcDisposable = CompositeDisposable()
    var closeAdHocTripDialog: Dialog? = null
    var closeAdHocConfirmTripDialog: Dialog? = null
    private var confirmCloseTripDialog: Dialog? = null
    lateinit var interactor: MainContract.Interactor
    /**
     * Null or empty turns off the survey prompt on every close path.
     */
    private var surveyLink: String? = null
    /**
     * Checked before each survey prompt so a second survey dialog is not opened.
     */
    private var isSurveyPopupVisible: Boolean = false
    private var updateCarName: Int = 0

    companion object {
        private var INSTANCE: RFUserProvider? = null
    }

    /**
     * Shows the inactivity dialog. Closing leads to one of three flows chosen by reverification
     * and incentive status. Dismiss only closes the dialog. If nothing is tapped, the timeout ends
     * the trip automatically.
     */
    private fun notifyNotMoving() {
        RFLog.d("MainPresenter", "notifyNotMoving: 20 minutes inactivity dialog")
        // The else-if chain dismisses at most one earlier close-trip dialog, checked in this
        // order, before the inactivity dialog is shown.
        if (closeAdHocTripDialog?.isShowing==true){
            closeAdHocTripDialog?.dismiss()
        }else if (closeAdHocConfirmTripDialog?.isShowing==true) {
            closeAdHocConfirmTripDialog?.dismiss()
        }else if (confirmCloseTripDialog?.isShowing==true) {
            confirmCloseTripDialog?.dismiss()
        }

        val message = RFConstant.LANG.getText("frag_main_list_not_moving")
        // With no activity nothing is shown, but any dismissal above has already happened.
        val activity = getActivity() ?: return
        val context = activity as Context
        // The night theme is used only when isDayTime() returns false; a null activity or true
        // gives the day theme.
        val theme = if (getActivity()?.isDayTime() == false) {
            R.style.DialogNightTheme
        } else {
            R.style.DialogDayTheme
        }

        RxDialog.Builder(context, theme)
            .setMessage(message)
            .setCancelable(false)
            .setTimeout(300L) { _ ->
                CoreRFConstant.setAutoCloseTrip(true)
                android.util.Log.d("MainPresenter","notifyNotMoving::-- autoclose=true")
                RFLog.d("MainPresenter","notifyNotMoving::-- autoclose=true")

                // Errors become false, so the subscriber never reaches its error branch. The
                // result is not used either way.
                val d = interactor.terminateTrip()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe({
                    }) { error ->
                    }
                // The subscription is tracked here so it can be disposed together with the
                // presenter's other work.
                gcDisposable.add(d)
            }
            .setPositiveButton(
                RFConstant.LANG.getText("frag_main_list_not_moving_close_trip"),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    RFLog.d("MainPresenter","tap: "+RFConstant.LANG.getText("frag_main_list_not_moving_close_trip"))

                    // Read once, and it is the incentive later handed to endTrip on the "yes"
                    // paths.
                    val incentiveInRange = interactor.getIncentiveInRange()
                    val incentiveClosest = interactor.getIncentiveClosest()
                    val incentiveStatus = interactor.getIncentiveStatus(interactor.getIncentiveInRange())
                    val incentiveStatus1 = interactor.getIncentiveStatus(incentiveClosest)
                    // The in-range incentive's status wins. The closest incentive's status is used
                    // only when the in-range one yields null.
                    val status = incentiveStatus?: incentiveStatus1
                    val cameraPermissions = interactor.getCameraPermissions()

                    Log.d(
                        "MainPresenter",
                        "inRangeIncentiveStatus- granted: " + (incentiveStatus == RFIncentive.Status.GRANTED)
                    )
                    Log.d(
                        "MainPresenter",
                        "closestIncentiveStatus- granted: " + (incentiveStatus1 == RFIncentive.Status.GRANTED)
                    )
                    Log.d("MainPresenter", "status- granted: " + (status == RFIncentive.Status.GRANTED))
                    val incentives = interactor.getIncentives()
                    // Three outcomes. If reverification is required, the audit or occupancy flow
                    // runs. If the incentive is granted but the location is outside every
                    // incentive polygon, the occupancy prompt runs. Otherwise the no-reward cancel
                    // prompt is shown.
                    if (viewCtrl?.isReverificationRequired() == true){
                        // When a survey link is set, no survey popup is already up and the trip is
                        // ad hoc, the survey dialog replaces the close flow and the trip is left
                        // open.
                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && CoreRFConstant.isAdHocTrip()){  //check for adhoc trip
                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title", false)
                        }else {
                            // Candidates present means endTrip runs at once, as long as the camera
                            // permissions are granted. Without them, instructions are shown
                            // instead and processing stops.
                            if (interactor.getAuditCandidates(2).isNotEmpty()){
                                Log.d("MainPresenter","getAuditCandidates: ${interactor.getAuditCandidates(2)}")
                                RFLog.d("MainPresenter","getAuditCandidates: ${interactor.getAuditCandidates(2)}")
                                // The user chose to close, so the close is no longer treated as
                                // automatic.
                                CoreRFConstant.setAutoCloseTrip(false)
                                // true only if every camera permission is granted
                                val booleanValue = getActivity()?.let { hasPermissions(it, interactor.getCameraPermissions())
                                    ?.values?.reduceOrNull { a, b -> a && b } } ?: false
                                // Also false when there is no activity, when hasPermissions
                                // returns null, or when the map is empty, because reduceOrNull
                                // gives null on no values.
                                if (booleanValue == false){
                                    viewCtrl?.presentProcessing(false)
                                    // The trip stays open; only the permission instructions are
                                    // shown.
                                    showPermissionInstruction(cameraPermissions)

                                }else {
                                    endTrip(incentiveInRange, true)
                                }
                            }else{

                                val mDialog = Dialog(getActivity()!!)
                                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                mDialog.setCancelable(true)
                                mDialog.setContentView(R.layout.dialog_custom_change_car)
                                val window: Window? = mDialog.window
                                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                                // The dismiss listener runs on every close, so this flag tells
                                // them apart. After "yes" the processing indicator stays on
                                // because endTrip follows. Back, outside tap, "no" or change-car
                                // turn it off. setMainAction(true) runs in every case.
                                var yesBtnTap = false
                                mDialog.setOnDismissListener {
                                    if (!yesBtnTap) {
                                        viewCtrl?.presentProcessing(false)
                                    }
                                    viewCtrl?.setMainAction(true)
                                }


                                // When the user has a preferred vehicle, its name is shown as an
                                // underlined link. Otherwise the change-car row is hidden.
                                val currentUser = RFUserProvider.currentUser()
                                val preferredVehicle = currentUser.getPreferredVehicle()

                                if (preferredVehicle != null) {
                                    val tvChangeCar = mDialog.findViewById(R.id.tv_car_name) as AppCompatTextView

                                    tvChangeCar.setTextColor(getResHolder().getColorTripStart().secondary)
                                    tvChangeCar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    tvChangeCar.text = preferredVehicle!!.getDisplayName()
                                }else{
                                    val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                                    rlChangeCar.visibility= View.GONE
                                }

                                // The listener is attached even when the row was hidden above; a
                                // GONE view gets no clicks, so it only fires when a preferred
                                // vehicle exists.
                                val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                                // Closes the prompt and resets the view state before opening
                                // CarFragment, so the trip stays open while the car is changed.
                                rlChangeCar.setOnClickListener {
                                    mDialog.dismiss()
                                    viewCtrl?.presentProcessing(false)
                                    viewCtrl?.setMainAction(true)
                                    getActivity()?.getRouter()?.push(
                                        CarFragment().updateCarName(3),
                                        RFRouterHolder.Animation.RIGHT_SLIDE)
                                }

                                val tvTitle = mDialog.findViewById(R.id.tv_title) as AppCompatTextView

                                tvTitle.setTextColor(getResHolder().getColorText().primary)
                                // The title is hidden, so the message carries the whole question.
                                tvTitle.visibility= View.GONE

                                val tvMsg = mDialog.findViewById(R.id.tv_message) as AppCompatTextView

                                tvMsg.setTextColor(getResHolder().getColorText().primary)
                                tvMsg.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_title")

                                val btnPositive = mDialog.findViewById(R.id.btn_positive) as AppCompatTextView
                                btnPositive.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                                val btnNutural = mDialog.findViewById(R.id.btn_neutral) as AppCompatTextView
                                btnNutural.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_no")
                                val btnNegative = mDialog.findViewById(R.id.btn_negative) as AppCompatTextView
                                // Only "yes" and "no" are offered; the third button is hidden.
                                btnNegative.visibility= View.GONE

                                // Sets yesBtnTap before dismiss() so the dismiss listener sees it
                                // and keeps processing on.
                                btnPositive.setOnClickListener {
                                    yesBtnTap = true
                                    mDialog.dismiss()
                                    CoreRFConstant.setAutoCloseTrip(false)
                                    RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("end_trip_occupancy_confirmation_yes"))
                                    endTrip(incentiveInRange,true)
                                }

                                // "No" opens a second, non-cancelable confirmation. Only its
                                // cancel button ends the trip.
                                btnNutural.setOnClickListener {
                                    mDialog.dismiss()

                                    val theme = if (getActivity()?.isDayTime() == false) {
                                        R.style.DialogNightTheme
                                    } else {
                                        R.style.DialogDayTheme
                                    }

                                    RxDialog.Builder(getActivity()!!, theme)
                                        .setTitle(RFConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                        .setMessage(RFConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                        .setPositiveButton(
                                            RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                            DialogInterface.OnClickListener { dialog, which ->

                                                viewCtrl?.setMainAction(true)
                                                // Keeping the trip re-enables the main action and
                                                // stops processing.
                                                viewCtrl?.presentProcessing(false)
                                                dialog.dismiss()
                                                RFLog.d("MainPresenter","tap "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))

                                            })
                                        .setNegativeButton(
                                            RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                            DialogInterface.OnClickListener { dialog, which ->
                                                if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                                    && CoreRFConstant.isAdHocTrip()){  //check for adhoc trip
                                                    showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                                        "survey_cancel", "survey_yes_button_title", false)
                                                }else {
                                                    // The cancel flag is set and auto-close cleared
                                                    // before endTrip, and the call passes no incentive.
                                                    CoreRFConstant.setCancelTripOnDialog(true)
                                                    CoreRFConstant.setAutoCloseTrip(false)
                                                    RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                                    endTrip(null,true)
                                                }
                                                // Runs on both paths, including after the survey
                                                // dialog was opened.
                                                dialog.dismiss()
                                            })
                                        .setCancelable(false)
                                        .create().show()
                                }

                                mDialog.show()
                            }
                        }
                    } else if (status == RFIncentive.Status.GRANTED && !interactor.isLocationInsideAnyPolygon(incentives)){
                        // Reached only when reverification isn't required, the status is granted,
                        // and the location is outside every incentive polygon.
                        Log.d("MainPresenter","if vehicle outside polygon, and status is granted")
                        RFLog.d("MainPresenter","if vehicle outside polygon, and status is granted")
                        var yesBtnTap = false

                        val mDialog = Dialog(getActivity()!!)
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        mDialog.setCancelable(true)
                        mDialog.setContentView(R.layout.dialog_custom_change_car)
                        val window: Window? = mDialog.window
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        // Same dismiss rule as the other occupancy dialog: the processing
                        // indicator stays on only when "yes" was tapped, and the main action is
                        // always re-enabled.
                        mDialog.setOnDismissListener {
                            if (!yesBtnTap) {
                                viewCtrl?.presentProcessing(false)
                            }
                            viewCtrl?.setMainAction(true)
                        }


                        val currentUser = RFUserProvider.currentUser()
                        val preferredVehicle = currentUser.getPreferredVehicle()

                        if (preferredVehicle != null) {
                            val tvChangeCar = mDialog.findViewById(R.id.tv_car_name) as AppCompatTextView

                            tvChangeCar.setTextColor(getResHolder().getColorTripStart().secondary)
                            tvChangeCar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                            tvChangeCar.text = preferredVehicle!!.getDisplayName()
                        }else{
                            val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                            rlChangeCar.visibility= View.GONE
                        }

                        val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                        rlChangeCar.setOnClickListener {
                            mDialog.dismiss()
                            viewCtrl?.presentProcessing(false)
                            viewCtrl?.setMainAction(true)
                            getActivity()?.getRouter()?.push(
                                CarFragment().updateCarName(3),
                                RFRouterHolder.Animation.RIGHT_SLIDE)
                        }

                        val tvTitle = mDialog.findViewById(R.id.tv_title) as AppCompatTextView

                        tvTitle.setTextColor(getResHolder().getColorText().primary)
                        tvTitle.visibility= View.GONE

                        val tvMsg = mDialog.findViewById(R.id.tv_message) as AppCompatTextView

                        tvMsg.setTextColor(getResHolder().getColorText().primary)
                        tvMsg.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_title")

                        val btnPositive = mDialog.findViewById(R.id.btn_positive) as AppCompatTextView
                        btnPositive.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                        val btnNutural = mDialog.findViewById(R.id.btn_neutral) as AppCompatTextView
                        btnNutural.text = RFConstant.LANG.getText("end_trip_occupancy_confirmation_no")
                        val btnNegative = mDialog.findViewById(R.id.btn_negative) as AppCompatTextView
                        btnNegative.visibility= View.GONE

                        btnPositive.setOnClickListener {
                            yesBtnTap = true
                            mDialog.dismiss()
                            CoreRFConstant.setAutoCloseTrip(false)
                            RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("end_trip_occupancy_confirmation_yes"))
                            endTrip(incentiveInRange,true)
                        }

                        btnNutural.setOnClickListener {
                            mDialog.dismiss()

                            val theme = if (getActivity()?.isDayTime() == false) {
                                R.style.DialogNightTheme
                            } else {
                                R.style.DialogDayTheme
                            }

                            RxDialog.Builder(getActivity()!!, theme)
                                .setTitle(RFConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(RFConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(
                                    RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                    DialogInterface.OnClickListener { dialog, which ->

                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        dialog.dismiss()
                                        RFLog.d("MainPresenter","tap "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))

                                    })
                                .setNegativeButton(
                                    RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                    DialogInterface.OnClickListener { dialog, which ->
                                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                            && CoreRFConstant.isAdHocTrip()){  //check for adhoc trip
                                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                                "survey_cancel", "survey_yes_button_title",false)
                                        }else {
                                            CoreRFConstant.setCancelTripOnDialog(true)
                                            CoreRFConstant.setAutoCloseTrip(false)
                                            RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                            endTrip(null,true)
                                        }
                                        dialog.dismiss()
                                    })
                                .setCancelable(false)
                                .create().show()
                        }

                        mDialog.show()
                    }
                    else {

                        // Fallback for every other case: no reward applies, and the user can only
                        // keep the trip or cancel it.
                        val theme = if (getActivity()?.isDayTime() == false) {
                            R.style.DialogNightTheme
                        } else {
                            R.style.DialogDayTheme
                        }

                        RxDialog.Builder(getActivity()!!, theme)
                            .setTitle(RFConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                            .setMessage(RFConstant.LANG.getText("cancel_trip_no_reward_alert_desc"))
                            .setPositiveButton(
                                RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                DialogInterface.OnClickListener { dialog, which ->

                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)
                                    dialog.dismiss()

                                    RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))
                                })
                            .setNegativeButton(
                                RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                DialogInterface.OnClickListener { dialog, which ->
                                    RFLog.d("MainPresenter","tap - "+RFConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                    // Same survey rule as the other cancel buttons. Only without
                                    // it is the trip ended with the in-range incentive.
                                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                        && CoreRFConstant.isAdHocTrip()){  //check for adhoc trip
                                        showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                            "survey_cancel", "survey_yes_button_title",false)
                                    }else {
                                        CoreRFConstant.setCancelTripOnDialog(true)
                                        CoreRFConstant.setAutoCloseTrip(false)
                                        endTrip(incentiveInRange,true)
                                    }
                                    dialog.dismiss()
                                })
                            .setCancelable(false)
                            .create().show()
                    }
                })
            .setNegativeButton(
                RFConstant.LANG.getText("frag_main_list_not_moving_dismiss"),
                DialogInterface.OnClickListener { dialog, which ->
                    RFLog.d("MainPresenter","tap: "+RFConstant.LANG.getText("frag_main_list_not_moving_dismiss"))
                    dialog.dismiss()
                })
            .create().show()
    }

    /**
     * Only logs.
     */
    private fun notifyTripMovingAdHoc() {
        Log.d("MainPresenter","notifyTripMovingAdHoc-----")
    }

}

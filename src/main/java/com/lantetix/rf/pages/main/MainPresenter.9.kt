package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.LANG

/**
 * Cases 1 to 4 of updateCarNameValue all build their dialog from dialog_custom_change_car. Each
 * case rewrites the texts and hides the views it does not use.
 */
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    private var surveyLink: String? = null
    internal var viewCtrl: MainContract.ViewCtrl? = null
    /**
     * Holds the last value passed to updateCarNameValue, including values outside 1 to 4.
     */
    private var updateCarName: Int = 0
    private val dummyCameraCaptureResult: CaptureResult
    private var isSurveyPopupVisible: Boolean = false
    /**
     * Holds the dialog built by case 2 or case 3 of updateCarNameValue. Each call of those cases
     * replaces it.
     */
    internal var closeAdHocTripDialog: Dialog? = null

    companion object {
        private var INSTANCE: RFUserProvider? = null
    }

    internal val interactor: MainContract.Interactor

    /**
     * The value picks the dialog: 1 confirms occupancy before starting a trip, 2 closes an ad hoc
     * trip, 3 confirms occupancy before ending a trip, and 4 shows the ready-to-carpool notice.
     * Any other value only updates updateCarName and shows nothing.
     */
    override fun updateCarNameValue(value: Int) {
        updateCarName = value
        /* get the closest incentive */
        val incentive = interactor.incentiveClosest
        when (value) {
            1 -> {
                // This throws if there is no activity. The same holds in every case.
                val dialog = Dialog(getActivity()!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_custom_change_car)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setOnDismissListener { }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                // With no preferred vehicle the change-car row is hidden, so only the text buttons
                // stay reachable.
                preferredVehicle?.let {
                    val tv_car_name = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tv_car_name.setTextColor(getResHolder().colorTripStart.secondary)
                    tv_car_name.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG;
                    tv_car_name.text = it.displayName
                } ?: run {
                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener(View.OnClickListener {
                    dialog.dismiss()
                    Log.d("MainPresenter", "updateCarName: 1.")
                    getActivity()?.apply {
                        // The same value (1 here, and 2, 3 or 4 in the other cases) goes to
                        // CarFragment, so the car screen knows which dialog it was opened from.
                        router?.push(CarFragment().updateCarName(1), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                })


                var tv_title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                tv_title.setTextColor(getResHolder().colorText.primary)
                tv_title.visibility = View.GONE

                var tv_message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                tv_message.setTextColor(getResHolder().colorText.primary)
                tv_message.text = LANG.getText("start_trip_occupancy_confirmation_title")

                val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                btnPositive.text = LANG.getText("start_trip_occupancy_confirmation_yes")

                val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("start_trip_occupancy_confirmation_no")

                dialog.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                btnPositive.setOnClickListener { _ ->
                    dialog.dismiss()
                    // The trip starts with dummyCameraCaptureResult instead of a real capture.
                    startTripWithoutCamera(incentive, dummyCameraCaptureResult)
                }
                btnNeutral.setOnClickListener { _ ->
                    dialog.dismiss()
                }
                Log.d("MainPresenter", "CreateTripDialog getPreferredVehicleId: ${RFConstant.preferredVehicleId}")
                dialog.show()
            }
            2 -> {
                // This dialog is not cancelable, so it can only close through one of its own click
                // handlers.
                closeAdHocTripDialog = Dialog(getActivity()!!)
                closeAdHocTripDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                closeAdHocTripDialog!!.setCancelable(false) // Disable clicking outside materials
                closeAdHocTripDialog!!.setContentView(R.layout.dialog_custom_change_car)
                closeAdHocTripDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // This runs on every dismissal, so the processing indicator is cleared whichever
                // button closed the dialog.
                closeAdHocTripDialog!!.setOnDismissListener {
                    viewCtrl?.presentProcessing(false)
                }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                preferredVehicle?.let {
                    val tvCarName = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tvCarName.setTextColor(getResHolder().colorTripStart.secondary)
                    tvCarName.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    tvCarName.text = it.displayName
                } ?: run {
                    closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }
                closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.presentProcessing(false)
                    // Unlike the dismiss listener in this case, leaving for the car screen also
                    // re-enables the main action.
                    viewCtrl?.setMainAction(true)
                    getActivity()?.apply {
                        router?.push(CarFragment().updateCarName(2), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                }
                val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
                tvTitle.setTextColor(getResHolder().colorText.primary)
                tvTitle.visibility = View.GONE
                val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
                tvMessage.setTextColor(getResHolder().colorText.primary)
                tvMessage.text = LANG.getText("ad_hoc_text_message")
                val positiveBtn = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
                positiveBtn.text = LANG.getText("ad_hoc_text_positive_btn")
                val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")
                closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                positiveBtn.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    // This is cleared before endTrip runs, so endTrip always sees it as false on
                    // this path.
                    RFConstant.autoCloseTrip = false
                    endTrip(incentive, true)
                }
                btnNeutral.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                if (closeAdHocTripDialog != null && !closeAdHocTripDialog?.isShowing!!) {
                    closeAdHocTripDialog?.show()
                }
            }
            3 -> {
                // Case 3 is cancelable. Here the dismiss listener restores both processing and the
                // main action, so a back press leaves the screen usable.
                closeAdHocTripDialog = Dialog(getActivity()!!)
                closeAdHocTripDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                closeAdHocTripDialog!!.setCancelable(true)
                closeAdHocTripDialog!!.setContentView(R.layout.dialog_custom_change_car)
                closeAdHocTripDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                closeAdHocTripDialog!!.setOnDismissListener {
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setMainAction(true)
                }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                preferredVehicle?.let {
                    val tvCarName = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tvCarName.setTextColor(getResHolder().colorTripStart.secondary)
                    tvCarName.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    tvCarName.text = it.displayName
                } ?: run {
                    closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setMainAction(true)
                    getActivity()?.apply {
                        router?.push(CarFragment().updateCarName(3), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                }

                val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
                tvTitle.setTextColor(getResHolder().colorText.primary)
                tvTitle.visibility = View.GONE

                val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
                tvMessage.setTextColor(getResHolder().colorText.primary)
                tvMessage.text = LANG.getText("end_trip_occupancy_confirmation_title")

                val positiveBtn = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
                positiveBtn.text = LANG.getText("end_trip_occupancy_confirmation_yes")

                val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("end_trip_occupancy_confirmation_no")
                closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                // This ends the trip with the closest incentive. The cancel path below passes null
                // instead.
                positiveBtn.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    RFConstant.autoCloseTrip = false
                    RFLog.d("MainPresenter", "tap ${LANG.getText("end_trip_occupancy_confirmation_yes")}")
                    endTrip(incentive, true)
                }

                // Declining occupancy does not end the trip directly. It opens a second
                // confirmation first.
                btnNeutral.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    getActivity()!!.run {
                        // night theme only when the activity is known and it is not daytime
                        RxDialog.Builder(this, if (this@MainPresenter.getActivity()?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                .setTitle(LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(LANG.getText("cancel_trip_no_reward_alert_no_button"), { dialog, _ ->
                                    viewCtrl?.setMainAction(true)
                                    // The positive button carries the "no" label. It keeps the
                                    // trip and only restores the main controls.
                                    viewCtrl?.presentProcessing(false)
                                    dialog.dismiss()
                                    RFLog.d("MainPresenter", "tap ${LANG.getText("cancel_trip_no_reward_alert_no_button")}")

                                })
                                .setNegativeButton(LANG.getText("cancel_trip_no_reward_alert_yes_button"), { dialog, _ ->
                                    if (surveyLink.isNullOrEmpty() || isSurveyPopupVisible || !RFConstant.isAdHocTrip) {
                                        // Both flags are set before endTrip, so it sees a dialog
                                        // cancellation that was not auto-closed.
                                        RFConstant.cancelTripOnDialog = true
                                        RFConstant.autoCloseTrip = false
                                        RFLog.d("MainPresenter", "tap ${LANG.getText("cancel_trip_no_reward_alert_yes_button")}")
                                        // A null incentive is passed, unlike the confirm path
                                        // above.
                                        endTrip(null, true)
                                    } else {
                                        // The last argument is false, unlike the other arguments,
                                        // which are text keys.
                                        showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
                                    }
                                    dialog.dismiss()
                                })
                                .setCancelable(false)
                                .create().show()
                    }
                }
                if (closeAdHocTripDialog != null && !closeAdHocTripDialog?.isShowing!!) {
                    closeAdHocTripDialog?.show()
                }
            }
            // Only case 4 shows the title. It has a single button, which just dismisses, so this
            // dialog starts and ends nothing.
            4 -> {
                val dialog = Dialog(getActivity()!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_custom_change_car)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setOnDismissListener { }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                preferredVehicle?.let {
                    val tv_car_name = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tv_car_name.setTextColor(getResHolder().colorTripStart.secondary)
                    tv_car_name.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG;
                    tv_car_name.text = it.displayName
                } ?: run {
                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener(View.OnClickListener {
                    dialog.dismiss()
                    Log.d("MainPresenter", "updateCarName: 4.")
                    getActivity()?.apply {
                        router?.push(CarFragment().updateCarName(4), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                })


                val tv_title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                tv_title.setTextColor(getResHolder().colorText.primary)
                tv_title.visibility = View.VISIBLE
                tv_title.text = LANG.getText("frag_main_ready_carpool_title")

                val tv_message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                tv_message.setTextColor(getResHolder().colorText.primary)
                tv_message.text = LANG.getText("frag_main_ready_carpool_description")

                val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                btnPositive.text = LANG.getText("frag_main_ready_carpool_confirmation_yes")

                val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)
                // The neutral button is hidden here, so the positive button and the change-car row
                // are the only actions.
                btnNeutral.visibility = View.GONE

                dialog.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                btnPositive.setOnClickListener { _ ->
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

    }



}

package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import java.util.TimerTask

// This file shows part of the MainPresenter class. This part starts a trip without the camera:
// it checks GPS and occupancy, shows the ready-to-carpool dialog and handles errors from the start.
// Members used here that are declared in other parts:
//   fun getContext(): Context?
//   fun getActivity(): RFActivity?
//   protected fun getResHolder(): RFResourceHolder
//   fun getDummyCameraCaptureResult(): CaptureResult
//   fun showSurveyDialog(s: String, s1: String, s2: String, s3: String, z: Boolean = false)
//   fun currentUser(): RFUserProvider
//   companion object Companion
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {

    companion object {
        const val TAG = "MainPresenter"

        private const val CONFIRM_TRIP_TIMEOUT = 10000L
    }

    private var updateCarName = 0
    private var enterPolygonDialog: RxDialog? = null
    private var isSurveyPopupVisible = false
    var viewCtrl: MainContract.ViewCtrl? = null
    lateinit var interactor: MainContract.Interactor
    lateinit var gcDisposable: CompositeDisposable
    private lateinit var tempSignature: FloatArray
    private lateinit var tempSignature2: FloatArray
    private lateinit var tempSignature3: FloatArray

    private fun startTripWithoutCamera(incentive: RFIncentive?, cameraCaptureResult: CaptureResult) {
        RFLog.d(TAG, "startTripWithoutCamera..")
        Log.d(TAG, "startTripWithoutCamera..")

        RFConstant.reverificationStarted = false
        RFConstant.polygonExited = false

        if(RFUserProvider.currentUser().vehicles.isNotEmpty())
                RFConstant.vehicleInfo = RFUserProvider.currentUser().vehicles[0]


        enterPolygonDialog?.takeIf { it.isShowing }?.dismiss()

        if (!interactor.validGPSStatus()) {
            val context = getActivity() ?: return
            RxDialog.Builder(context,
                if (getActivity()?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create()
                .show()

            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }

        viewCtrl?.presentProcessing(true)
        RFLog.purgeTripLog(getContext()!!)

        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false

        val incentiveClosest = interactor.incentiveClosest
        val occupancy = incentiveClosest?.offers?.first()?.occReq

        val highestOccupancy = interactor.allIncentives.flatMap { it.offers.map { it.occReq } }.maxOrNull()

        RFLog.d(TAG, "highestOccupancy: $highestOccupancy")

        // Placeholder capture with three occupants when an incentive asks for three riders
        val dummyCameraCaptureResult = if (highestOccupancy == 3) {
            CaptureResult(
                listOf(
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ),
                emptyMap(),
                mapOf(
                    0 to listOf(BioIdentityModel(0, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                    1 to listOf(BioIdentityModel(1, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                    2 to listOf(BioIdentityModel(2, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f))
                ),
                mapOf(
                    0 to tempSignature,
                    1 to tempSignature2,
                    2 to tempSignature3
                ),
                0,
                true,
                false,
                Pair(
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ),
                0.56f
            )
        } else {
            cameraCaptureResult
        }

        val vehicle = if (RFUserProvider.currentUser().preferredVehicle == null) {
            RFUserProvider.currentUser().vehicles[0]
        } else {
            RFUserProvider.currentUser().preferredVehicle!!
        }

        interactor.verifyOccupancySDKNow(
            getActivity()!! as AppCompatActivity,
            vehicle,
            dummyCameraCaptureResult
        )

            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { statusCode ->
                    val incentiveClosest = interactor.incentiveClosest
                    val allIncentive = interactor.incentiveInRange

                    viewCtrl?.presentStatus(interactor.isTripExist,
                        interactor.tripOccupancy,
                        interactor.getAuditCandidates(2),
                        incentiveClosest,
                        interactor.getIncentiveStatus(incentiveClosest),
                        allIncentive,
                        interactor.getIncentiveStatus(allIncentive))

                    viewCtrl?.setMainAction(true)

                    viewCtrl?.presentProcessing(false)
                    val dialog = Dialog(getActivity()!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.dialog_custom_change_car)

                    val window: Window? = dialog.window

                    window?.setBackgroundDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )

                    dialog.setOnDismissListener {

                    }

                    val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                    if (preferredVehicle != null) {
                        val textChange = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                        textChange.setTextColor(getResHolder().colorTripStart.secondary)
                        textChange.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                        textChange.text = preferredVehicle.displayName
                    } else {
                        dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                    }

                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                        // Handle button click in Dialog
                        dialog.dismiss()
                        Log.d(TAG, "updateCarName: 1")
                        getActivity()?.let {
                            it.router?.push(
                                CarFragment().updateCarName(
                                    4
                                ),
                                RFRouterHolder.Animation.RIGHT_SLIDE
                            )
                        }
                    }

                    val title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                    title.setTextColor(getResHolder().colorText.primary)
                    title.text = LANG.getText("frag_main_ready_carpool_title")

                    val message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                    message.setTextColor(getResHolder().colorText.primary)
                    message.text = LANG.getText("frag_main_ready_carpool_description")

                    val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                    btnPositive.text = LANG.getText("frag_main_ready_carpool_confirmation_yes")

                    val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)

                    val btnNegative = dialog.findViewById<AppCompatTextView>(R.id.btn_negative)

                    btnPositive.setOnClickListener {
                        dialog.dismiss()
                    }
                    btnNeutral.setOnClickListener {
                        dialog.dismiss()
                    }
                    btnNeutral.visibility = View.GONE
                    btnNegative.visibility = View.GONE
                    val timer = Timer()
                    timer.schedule(
                        object : TimerTask() {
                            override fun run() {
                                if (dialog.isShowing) dialog.dismiss()
                                timer.cancel()
                            }
                        }, CONFIRM_TRIP_TIMEOUT
                    )

                    dialog.show()
                },
                { error ->

                    if (isIOException(error)) {
                        viewCtrl?.presentProcessing(false)
                        val hasWifi = getContext()?.let { RFNetworkHolder(it).isWifiConnected } ?: false

                        val errorTitle = LANG.getText(
                            if (hasWifi) "general_error_wifi_title" else "general_error_network_title"
                        )

                        val errorMessage = LANG.getText(
                            if (hasWifi) "general_error_wifi_desc" else "general_error_network_desc"
                        )

                        RxDialog.Builder(getActivity()!!)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(errorTitle)
                            .setMessage(errorMessage)
                            .setPositiveButton(
                                LANG.getText("general_error_network_retry")
                            ) { dialog, _ ->
                                dialog.dismiss()
                                startTripWithoutCamera(
                                    incentiveClosest,
                                    getDummyCameraCaptureResult()
                                )
                            }
                            .setNeutralButton(
                                LANG.getText("general_error_network_dismiss")
                            ) { dialog, _ -> dialog.dismiss() }
                            .create()
                            .show()
                        TTSProvider.get().speak(errorMessage)
                    } else if (error.message.isNullOrBlank().not()) {
                        viewCtrl?.presentProcessing(false)
                        if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
                            showSurveyDialog(
                                "complete_survey_title",
                                "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title"
                            )

                            val message =
                                LANG.getText("survey_cannot_create_trip")

                            TTSProvider.get().speak(message)
                        } else if (getActivity()!!.isRunning) {
                            RxDialog.Builder(getActivity()!!)
                                .setMessage(error.message)
                                .setPositiveButton(
                                    LANG.getText("general_error_dismiss")
                                ) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()


                            error.message?.let { it1 ->
                                TTSProvider.get().speak(it1)
                            }
                        }
                    }
                    RFLog.e(TAG, "onMainAction", error)

                    val incentiveClosest = interactor.incentiveClosest
                    val allIncentive = interactor.incentiveInRange

                    viewCtrl?.presentStatus(interactor.isTripExist,
                        interactor.tripOccupancy,
                        interactor.getAuditCandidates(2),
                        incentiveClosest,
                        interactor.getIncentiveStatus(incentiveClosest),
                        allIncentive,
                        interactor.getIncentiveStatus(allIncentive))

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
            )
            .let(gcDisposable::add)

        RFConstant.cameraCaptureResult = null
    }

}

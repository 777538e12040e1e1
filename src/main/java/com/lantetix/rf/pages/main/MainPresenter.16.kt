package com.lantetix.rf.pages.main

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.R
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    private var instance: RFUserProvider? = null

    internal var viewCtrl: MainContract.ViewCtrl? = null

    private var enterPolygonDialog: RxDialog? = null
    private var isSurveyPopupVisible: Boolean = false
    var startAdHocTrip: Boolean = false

    internal val gcDisposable: CompositeDisposable = CompositeDisposable()

    private val tempSignature: FloatArray
    private val tempSignature2: FloatArray
    private val tempSignature3: FloatArray

    internal val interactor: MainContract.Interactor

    private fun startAdHocTrip(incentive: RFIncentive?, captureResult: CaptureResult?) {
        this.startAdHocTrip = true
        RFConstant.isAdHocTrip = true
        RFPreferenceProvider.saveAdHocState(context!!, true)
        Log.d("MainPresenter", "AdHocTrip: startAdHocTrip..")

        RFLog.d(
            "MainPresenter",
            "startAdHocTrip.. isTripExist: ${interactor.isTripExist()} - Status- ${RFTripProvider.STATUS}"
        )

        RFConstant.isReverificationStarted = false

        if (RFUserProvider.currentUser().vehicles.size != 0) {
            RFConstant.vehicleInfo = RFUserProvider.currentUser().vehicles[0] as VehicleInfo?
        }

        if (enterPolygonDialog != null) {
            if (enterPolygonDialog!!.isShowing) {
                enterPolygonDialog!!.dismiss()
            }
        }

        if (!interactor.validGPSStatus()) {
            RxDialog.Builder(
                this.activity ?: return,
                if (activity != null && !activity!!.isDayTime)
                    R.style.DialogNightTheme
                else
                    R.style.DialogDayTheme
            )
                .setMessage("GPS not available")
                .create()
                .show()

            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        } else {

            viewCtrl?.presentProcessing(true)

            RFLog.purgeTripLog(context!!)

            RFConstant.name = "${RFUserProvider.currentUser().name}"
            RFConstant.email = "${RFUserProvider.currentUser().email}"
            RFConstant.phone = "${RFUserProvider.currentUser().phone}"
            RFConstant.userId = RFUserProvider.currentUser().userId

            RFConstant.hideHovPopup = false

            interactor.getIncentiveClosest()?.offers?.first()?.occReq

            val highestOccupancy = interactor.getAllIncentives()
                .flatMap { it.offers }
                .map { offer -> offer.occReq }
                .maxOrNull()

            RFLog.d("MainPresenter", "highestOccupancy:- $highestOccupancy")

            // For three-person offers, a placeholder capture with three blank images and empty audits is used
            val adhocTripResult = when {
                highestOccupancy == 3 -> {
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
                        null,
                        0.56f
                    )
                }
                else -> captureResult
            }

            val disp = interactor.verifyOccupancySDKNow(this.activity!! as AppCompatActivity, RFConstant.vehicleInfo!!, adhocTripResult)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val closest = interactor.getIncentiveClosest()
                    val inRange =interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(
                        interactor.isTripExist(),
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        closest,
                        interactor.getIncentiveStatus(closest),
                        inRange,
                        interactor.getIncentiveStatus(inRange)
                    )

                    viewCtrl?.setMainAction(true)

                    viewCtrl?.presentProcessing(false)

                    val rfIncentiveProvider = RFIncentiveProvider.get()
                    rfIncentiveProvider.claimIncentive(
                        incentive!!,
                        RFTripProvider.currentTrip()!!,
                        RFConstant.rfLocation!!,
                        context!!,
                        0
                    )

                    RFTripProvider.currentTrip()?.onEvent(
                        "enter_reward_trigger_polygon",
                        incentive.name
                    )
                    Log.d("MainPresenter", "enter_reward_trigger_polygon: ${incentive.name}")


                    RFLog.d("MainPresenter", "incentivePopup- INCENTIVE_TRIGGERED")

                    val incentiveStatus = interactor.getIncentiveStatus(incentive)
                    val serviceMsg =
                        RFIncentiveProvider.get().getServiceMsg(incentive.id)
                    incentivePopupAvailable(incentive, incentiveStatus!!, serviceMsg)
                }, { e: Throwable ->
                    if (e.isIOException()) {
                        viewCtrl?.presentProcessing(false)

                        val isWifiConnected = context?.let { holder ->
                            RFNetworkHolder(holder).isWifiConnected
                        } ?: false

                        val title = LANG.getText(
                            if (isWifiConnected)
                                "general_error_wifi_title"
                            else
                                "general_error_network_title"
                        )

                        val message = LANG.getText(
                            if (isWifiConnected)
                                "general_error_wifi_desc"
                            else
                                "general_error_network_desc"
                        )

                        RxDialog.Builder(activity!!)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(LANG.getText("general_error_network_retry")) { d, _ ->
                                d.dismiss()
                                if (incentive != null && !startAdHocTrip && incentive.adhocEnabled) {
                                    startAdHocTrip(
                                        incentive,
                                        dummyCameraCaptureResult
                                    )
                                }
                            }
                            .setNeutralButton(LANG.getText("general_error_network_dismiss")) { d, _ -> d.dismiss() }
                            .create()
                            .show()

                        TTSProvider.get().speak(message)
                    } else {
                        if (e.message.isNullOrBlank().not()) {
                            viewCtrl?.presentProcessing(false)

                            if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
                                showSurveyDialog(
                                    "complete_survey_title",
                                    "survey_cannot_create_trip",
                                    "survey_cancel",
                                    "survey_yes_button_title")

                                var voiceMessage = LANG.getText("survey_cannot_create_trip")

                                TTSProvider.get().speak(voiceMessage)

                            } else {
                                if (activity!!.isRunning) {
                                    RxDialog.Builder(activity!!)
                                            .setMessage(e.message)
                                            .setPositiveButton(LANG.getText("general_error_dismiss")) { d, _ -> d.dismiss() }
                                            .create()
                                            .show()

                                    e.message?.let { msgVoice -> TTSProvider.get().speak(msgVoice) }
                                }
                            }
                        }
                    }

                    RFLog.e("MainPresenter", "onMainAction", e)

                    startAdHocTrip = false

                    val closest = interactor.getIncentiveClosest()
                    val inRange =interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(
                        interactor.isTripExist(),
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        closest,
                        interactor.getIncentiveStatus(closest),
                        inRange,
                        interactor.getIncentiveStatus(inRange)
                    )

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                })
            gcDisposable.add(disp)

            RFConstant.cameraCaptureResult = null
        }
    }

}

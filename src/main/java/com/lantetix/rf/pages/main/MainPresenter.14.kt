package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.hasPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * This class is the default implementation of MainContract.Presenter.
 */
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    private var isSurveyPopupVisible = false

    private var viewCtrl: MainContract.ViewCtrl? = null
    internal lateinit var interactor: MainContract.Interactor
    private var userProvider: RFUserProvider? = null

    private lateinit var gcDisposable: CompositeDisposable


    fun verifyHOV(incentive: RFIncentive) {
        val vehicle = when (RFUserProvider.currentUser().preferredVehicle) {
            // With no preferred vehicle the first registered vehicle is used, so this path needs
            // at least one entry in the user's vehicle list.
            null -> RFUserProvider.currentUser().vehicles[0]
            else -> RFUserProvider.currentUser().preferredVehicle
        }
        Log.d("MainPresenter", "verifyHOV getPreferredVehicleId: " + vehicle?.id +
                " model: " + vehicle?.model +"name: " + vehicle?.nickName + " plate: " + vehicle?.plateNumber)
        // Without GPS the flow stops before any trip state is reset, and the main action is
        // enabled again so the user can retry.
        if (!interactor.validGPSStatus()) { // gps isn't enabled
            val activity = getActivity() ?: return
            // The night theme is used only when the activity reports it is not daytime. An unknown
            // result falls back to the day theme.
            RxDialog.Builder(activity as Context, if(getActivity()?.isDayTime() == false)R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create().show()
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }
        viewCtrl?.presentProcessing(true)
        // Per-trip flags are cleared and the current user's details are copied into shared state
        // before a new trip starts.
        RFConstant.autoCloseTrip = false
        RFConstant.eyeTestPassed = false
        RFConstant.polygonExited = false
        // This clears the previous trip's log. It throws if no context is available.
        RFLog.purgeTripLog(getContext()!!)
        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false
        RFLog.d("MainPresenter", "verify_hov select vehicle")
        // The vehicle is picked on the main thread, the occupancy check runs on the IO scheduler,
        // and the trip-started message goes back on the main thread. The map keeps the occupancy
        // result instead of the message result.
        val disposable =
            this.selectVehicle()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap<Boolean>({ vehicle ->
                    interactor.verifyOccupancySDK(getActivity()!! as AppCompatActivity, vehicle)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap<Boolean>({ passed ->
                    checkDeliverMsg("trip_started").map { _ ->
                        passed
                    }
                })
                .subscribe({
                        // On success the status view is refreshed from the interactor before the
                        // main action is enabled again.
                        val hovClosest = interactor.incentiveClosest
                        val hovInRange = interactor.incentiveInRange
                        viewCtrl?.presentStatus(
                            isTripExist = interactor.isTripExist,
                            tripOccupancy = interactor.getTripOccupancy(),
                            totalHOV = interactor.getAuditCandidates(2), closestHOV = hovClosest,
                            closestStatus = interactor.getIncentiveStatus(hovClosest),
                            nearestHOV = hovInRange,
                            nearestStatus = interactor.getIncentiveStatus(hovInRange)

                        )
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                }, { e ->
                    // handle these exception globally
                    if (e.isIOException()) {
                        viewCtrl?.presentProcessing(false)


                        // Without a context the error is treated as a non-Wi-Fi network error.
                        val isWifi = getContext()?.let {
                            RFNetworkHolder(it).isWifiConnected()
                        } ?: false

                        val title = when (isWifi) {
                            true -> LANG.getText("general_error_wifi_title")
                            else -> LANG.getText("general_error_network_title")
                        }

                        val message = when (isWifi) {
                            true -> LANG.getText("general_error_wifi_desc")
                            else -> LANG.getText("general_error_network_desc")
                        }

                        val tr = RxDialog.Builder(getActivity()!! as Context)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                LANG.getText("general_error_network_retry")
                            ) { dialog, _ ->
                                dialog.dismiss()

                                // reduceOrNull returns null for an empty permission map, which
                                // falls back to false, so an empty permission set counts as not
                                // permitted, the same as a missing activity.
                                val cameraPermissions = interactor.getCameraPermissions()
                                // all requested camera permissions must be granted
                                val isPermitted = getActivity()?.hasPermissions(cameraPermissions)?.values
                                    ?.reduceOrNull { acc, hasPermission -> acc && hasPermission } ?: false

                                if (!isPermitted) {
                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)

                                    showPermissionInstruction(cameraPermissions)
                                } else {
                                    // Retry reruns the whole flow with the same incentive,
                                    // including the GPS check and state reset, and adds a new
                                    // disposable.
                                    verifyHOV(incentive)
                                }
                            }
                            .setNeutralButton(
                                LANG.getText("general_error_network_dismiss")
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create()
                        tr.show()
                        // The dialog message is also spoken aloud.
                        TTSProvider.get().speak(message)
                    }else if(!e.message.isNullOrBlank()){
                        RFLog.d("MainPresenter", "error message: ${e.message}")
                        viewCtrl?.presentProcessing(false)
                        // The survey dialog replaces the plain error dialog only when the stored
                        // trip-creation message matches and no survey popup is already shown.
                        if( RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible ){
                            showSurveyDialog(
                                "complete_survey_title",
                                "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title"
                            )
                            val speakText = LANG.getText("survey_cannot_create_trip")
                            TTSProvider.get().speak(speakText)
                        }else {
                            val tr = RxDialog.Builder(getActivity()!! as Context)
                                .setMessage(e.message)
                                .setPositiveButton(
                                    LANG.getText("general_error_dismiss")
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .create()
                            tr.show()
                            e.message?.let { TTSProvider.get().speak(it) }
                        }
                    }

                    // This runs for every error, including non-IO errors with a blank message that
                    // show no dialog, so the status view and main action are always restored.
                    RFLog.e("MainPresenter", "onMainAction", e)
                    val hovClosest = interactor.incentiveClosest
                    val hovInRange = interactor.incentiveInRange
                    viewCtrl?.presentStatus(
                        isTripExist = interactor.isTripExist,
                        tripOccupancy = interactor.getTripOccupancy(),
                        totalHOV = interactor.getAuditCandidates(2), closestHOV = hovClosest,
                        closestStatus = interactor.getIncentiveStatus(hovClosest),
                        nearestHOV = hovInRange,
                        nearestStatus = interactor.getIncentiveStatus(hovInRange)
                    )
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                })
        // The subscription is kept with the presenter's other disposables. gcDisposable must be
        // initialised before this method is called.
        gcDisposable.add(disposable)
    }

}

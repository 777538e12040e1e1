package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.hasPermissions
import com.lantetix.rf.utils.RFConstant as RFAppConstant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.OutputStreamWriter
import java.math.RoundingMode
import java.text.DecimalFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class MainPresenter constructor(application: Application, private val interactor: MainContract.Interactor) : AndroidViewModel(application), MainContract.Presenter {

    /* Private properties */
    private var userProvider: RFUserProvider? = null
    private val gcDisposable = CompositeDisposable()
    private var isSurveyPopupVisible = false

    /* Public properties */
    var viewCtrl: MainContract.ViewCtrl? = null


    // Runs the occupancy check and, when an entry audit failure was answered,
    // uploads the day's log and a device metadata file for the current trip.
    private fun verifyHOVNow(incentive: RFIncentive, captureResult: CaptureResult?) {
        // Without valid GPS the check is skipped, and the main action is re-enabled so the user
        // can try again.
        if (!interactor.validGPSStatus()) {
            val currentActivity = activity ?: return
            // The night theme is used only when isDayTime() returns false.
            RxDialog.Builder(currentActivity, if (activity?.isDayTime() == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create()
                .show()
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }

        viewCtrl?.presentProcessing(true)

        RFLog.purgeTripLog(context!!)

        // The current user's fields are copied into RFConstant before the occupancy check is
        // subscribed.
        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false

        var selectedVehicle: VehicleInfo? = null
        // With no preferred vehicle, the first registered vehicle is used, so the user must have
        // at least one vehicle.
        selectedVehicle = if (RFUserProvider.currentUser().preferredVehicle == null) {
            RFUserProvider.currentUser().vehicles[0]
        } else {
            RFUserProvider.currentUser().preferredVehicle
        }
        Log.d("MainPresenter", "verifyHOVNow getPreferredVehicleId: " + selectedVehicle?.id + " model: " + selectedVehicle?.model + "name: " + selectedVehicle?.nickName + " plate: " + selectedVehicle?.plateNumber)


        // activity must be an AppCompatActivity here. Both subscribing and delivery run on the
        // main thread, so the callbacks can touch views directly.
        val d = interactor.verifyOccupancySDKNow(activity as AppCompatActivity, selectedVehicle!!, captureResult)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                val incentiveClosest = interactor.incentiveClosest
                val incentiveInRange = interactor.incentiveInRange

                // The status refresh runs on both success and failure, so the screen always shows
                // the latest trip and incentive state.
                viewCtrl?.presentStatus(interactor.isTripExist(), interactor.tripOccupancy, interactor.getAuditCandidates(2), incentiveClosest, interactor.getIncentiveStatus(incentiveClosest), incentiveInRange, interactor.getIncentiveStatus(incentiveInRange))

                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)

                Log.d("MainPresenter", "S3UploadLogs - entryAuditFailAnswerStatus: " + RFConstant.entryAuditFailAnswerStatus + " entryAuditFailAnswerId: " +  RFConstant.entryAuditFailAnswerId)

                // The log and metadata uploads happen only after a successful check in which an
                // entry audit failure was answered.
                if (RFConstant.entryAuditFailAnswerStatus) {
                    Log.d("MainPresenter", "tripId: "+RFTripProvider.currentTrip()?.tripId)

                    val formatter = DateTimeFormatter.ofPattern("yyyy_MM_dd")
                    val formatted = LocalDateTime.now().format(formatter)
                    val tripId = RFTripProvider.currentTrip()?.tripId
                    // Dividing by 1073741824 (1024³) turns bytes into GiB, so 64424509440 bytes
                    // becomes 60.0.
                    val totalSpace: Double = (activity?.filesDir?.absoluteFile?.let { File(it.toString()).totalSpace }?.toDouble()!!/1073741824)
                    val free: Double = (activity?.filesDir?.absoluteFile?.let { File(it.toString()).freeSpace }?.toDouble()!!/1073741824)
                    val df = DecimalFormat("#.###")
                    // With "#.###" and CEILING, 12.3451 is written as "12.346", so the reported
                    // storage is rounded up, never down.
                    df.roundingMode = RoundingMode.CEILING
                    Log.d("MainPresenter", "S3UploadLogs -  formatted: " + formatted)
                    // Only the log named after today's date in yyyy_MM_dd form is kept. data[0]
                    // below needs that file to exist.
                    val data: List<File> = RFLog.loadSavedLog(activity!!).filter { it.name == formatted + ".log" }
                    Log.d("MainPresenter", "S3UploadLogs -  logFile: " + data)
                    Log.d("MainPresenter", "S3UploadLogs -  tripId: : " + RFTripProvider.currentTrip()?.tripId)

                    val gson = Gson()
                    val cacheDir: File = activity?.cacheDir!!
                    val metaDataFile = File(cacheDir, "phone_info.metadata")
                    // The file is deleted and recreated so it holds only this run's JSON, not text
                    // left from an earlier upload.
                    if (metaDataFile.exists()){
                        metaDataFile.delete()
                    }
                    metaDataFile.createNewFile()

                    val sdkInt: Int = Build.VERSION.SDK_INT
                    val manufacture: String? = Build.MANUFACTURER
                    val brand: String? = Build.BRAND
                    val model: String? = Build.MODEL
                    val osWriter = OutputStreamWriter(metaDataFile.outputStream())
                    osWriter.append(
                        gson.toJson(
                            mapOf(
                                "app_version" to RFConstant.APP_VERSION_NAME,
                                "app_version_code" to RFConstant.APP_VERSION_CODE,
                                "region_code" to RFConstant.REGION,
                                "environment" to "production",
                                "android_sdk" to sdkInt,
                                "manufacture" to  manufacture,
                                "brand" to brand,
                                "model" to model,
                                "available storage" to df.format(free) + "GB",
                                "total storage" to df.format(totalSpace) + "GB"
                            )
                        )
                    )
                    osWriter.close()
                    Log.d("MainPresenter", "S3UploadLogs -  metaDataFile: " + metaDataFile)
                    // Both uploads are named from the current trip id, e.g. id T gives "T_log.log"
                    // and "T_metadata.txt". tripId must be non-null here.
                    uploadFileToS3(data[0], tripId!!, tripId + "_log.log")
                    uploadFileToS3(metaDataFile, tripId, tripId + "_metadata.txt")
                }

            }, {
                if (it.isIOException()) {
                    viewCtrl?.presentProcessing(false)
                    // With no context, wifi counts as disconnected, so the general network error
                    // texts are shown.
                    val wifiConnected = context?.let { RFNetworkHolder(it) }?.isWifiConnected() ?: false
                    val title = RFAppConstant.LANG.getText(if (wifiConnected) "general_error_wifi_title" else "general_error_network_title")
                    val message = RFAppConstant.LANG.getText(if (wifiConnected) "general_error_wifi_desc" else "general_error_network_desc")
                    RxDialog.Builder(activity!!)
                        .setIcon(R.drawable.ic_offline)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(RFAppConstant.LANG.getText("general_error_network_retry")) { dialog, which ->
                            dialog.dismiss()
                            val permissions = interactor.getCameraPermissions()
                            // When the permission map is empty, reduceOrNull gives null, which
                            // counts as not granted, so no retry starts.
                            val hasPermissions = activity?.let { currentActivity -> hasPermissions(currentActivity, permissions) }?.values?.reduceOrNull { acc, b -> acc and b } ?: false
                            if (!hasPermissions) {
                                viewCtrl?.setMainAction(true)
                                viewCtrl?.presentProcessing(false)
                                showPermissionInstruction(permissions)
                            } else {
                                // The retry starts over through verifyHOV, and only after every
                                // camera permission has been granted.
                                verifyHOV(incentive)
                            }
                        }
                        .setNeutralButton(RFAppConstant.LANG.getText("general_error_network_dismiss")) { dialog, which ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                    TTSProvider.get().speak(message)
                } else {
                    val message = it.message
                    // A blank or null error message shows no dialog. The error is still logged and
                    // the status refreshed below.
                    if (!message.isNullOrBlank()) {
                        viewCtrl?.presentProcessing(false)
                        // The survey dialog is shown only if one is not already visible. Otherwise
                        // the error message is shown and spoken.
                        if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible) {
                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title")
                            TTSProvider.get().speak(RFAppConstant.LANG.getText("survey_cannot_create_trip"))
                        } else {
                            RxDialog.Builder(activity!!)
                                .setMessage(it.message)
                                .setPositiveButton(RFAppConstant.LANG.getText("general_error_dismiss")) { dialog, which ->
                                    dialog.dismiss()
                                }
                                .create()
                                .show()

                            // If createTripMsg is not survey_cannot_create_trip for popup then TTS
                            val msg = it.message
                            if (msg != null) {
                                TTSProvider.get().speak(msg)
                            }

                        }
                    }

                }

                RFLog.e("MainPresenter", "onMainAction", it)


                val incentiveClosest = interactor.incentiveClosest
                val incentiveInRange = interactor.incentiveInRange

                viewCtrl?.presentStatus(interactor.isTripExist(), interactor.tripOccupancy, interactor.getAuditCandidates(2), incentiveClosest, interactor.getIncentiveStatus(incentiveClosest), incentiveInRange, interactor.getIncentiveStatus(incentiveInRange))

                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
            })

        // Kept in gcDisposable so this subscription can be disposed together with the presenter's
        // others.
        gcDisposable.add(d)
        // The stored capture is cleared once the check is subscribed, because it has already been
        // passed in as captureResult.
        RFConstant.cameraCaptureResult = null
    }

}

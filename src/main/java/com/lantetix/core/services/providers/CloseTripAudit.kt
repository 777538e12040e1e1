/*
 * Runs the end-of-trip face audit as a function from the passenger list to a one-shot observable
 * of the related faces, the unrecognized groups and the verify result. On subscription it opens
 * the verify camera through a callback object that passes itself to each camera launch, so every
 * attempt returns to the same onResult and shares its retry counter. Each result is filtered for
 * real faces and the count is written to realFaces; when too few faces pass and attempts remain,
 * the driver is asked to retry or cancel. A chosen cancel sets cancelTrip and emits, and an
 * accepted audit emits unless a mirrored face forces an eye-test retry.
 */
package com.lantetix.core.services.providers

import android.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.R
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.camera.CameraRequest
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.tipsheet.TipSheetRequest
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

/**
 * Both Ref holders are outputs: realFaces receives the count of faces that passed the realness
 * filter, and cancelTrip is set true when the audit ends by cancellation, so the caller reads them
 * after the stream emits.
 */
class CloseTripAudit(
    private val cacheDir: File,
    private val realFaces: Ref.IntRef,
    private val activity: AppCompatActivity,
    private val claimedOffer: List<RFIncentive.Offer>,
    private val cancelTrip: Ref.BooleanRef
) : (List<RFUser>) -> ObservableSource<out Triple<Map<String, List<BioIdentityModel>>, List<List<BioIdentityModel>>, VerifyResult?>> {
    override fun invoke(passengers: List<RFUser>): ObservableSource<out Triple<Map<String, List<BioIdentityModel>>, List<List<BioIdentityModel>>, VerifyResult?>> {
        // With no passengers the camera is skipped and an empty map, an empty list and a null
        // result are emitted at once.
        if (passengers.isEmpty()) { return Observable.just(Triple<Map<String, List<BioIdentityModel>>, List<List<BioIdentityModel>>, VerifyResult?>(emptyMap(), emptyList(), null)) }
        RFLog.d("TripCtrl", "end_trip start audit")
        val trip = RFTripProvider.currentTrip()
        // Without a current trip the camera gets an empty bounds list.
        val bounds = trip?.passengerBounds ?: listOf()
        // Work starts on subscription; subscribeOn the main thread is needed because the callback
        // shows dialogs and launches the camera, while downstream operators run on the io
        // scheduler.
        return Observable.create<Triple<Map<String, List<BioIdentityModel>>, List<List<BioIdentityModel>>, VerifyResult?>> { e ->
            object : LanteTixCallback.Result<VerifyResult> {
                // Counts camera attempts including the first, e.g. reverifyRetryCount 2 gives 3,
                // so connected results leave 2, 1, then 0, allowing two retries before the result
                // is accepted; it lives on this object so it survives relaunches.
                private var retryTimes = RFConstant.APP_CONFIG.reverifyRetryCount + 1
                private var retried = false
                override fun onResult(result: VerifyResult) {
                    if (RFConstant.APP_CONFIG.allowRequestCredit == 1 || RFConstant.APP_CONFIG.sendGroupshotCtrl > 0) {
                        TripCtrl.saveCache(result, cacheDir)
                    }
                    // Every emission carries this unfiltered map; the filtered map below only sets
                    // realFaces and drives the retry decision.
                    val related = result.related
                    // keep only faces with enough samples above the realness threshold
                    val verified = LinkedHashMap<String, List<BioIdentityModel>>().let {
                        for ((uid, tests) in related) {
                            Log.d("TripCtrl", "queue - trip ctrl sample.size: ${tests.size}")
                            // Only samples strictly above the threshold count, e.g. with threshold
                            // 0.5 and valid count 3, realness values 0.9, 0.6, 0.7, 0.5 give three
                            // hits and the face is kept, while 0.5 itself does not count.
                            val trueCount = tests.count { it.realness > RFConstant.APP_CONFIG.realnessThreshold }
                            if (trueCount < RFConstant.APP_CONFIG.realnessValidCount) { continue }
                            it[uid] = tests
                        }
                        it
                    }
                    realFaces.element = verified.size
                    Log.d("TripCtrl", "end_trip no request credit -> reals: ${verified.size}")
                    RFLog.d("TripCtrl", "realnessThreshold: ${RFConstant.APP_CONFIG.realnessThreshold}, realnessValidCount: ${RFConstant.APP_CONFIG.realnessValidCount}")
                    RFLog.d("TripCtrl", "retryTimes: $retryTimes")
                    RFLog.d("TripCtrl", "end_trip no request credit -> reals: ${verified.size}, realFaces: ${realFaces.element}")
                    val recognized = result.notRecognized
                    val intentClose = result.intentClose
                    val isConnected = RFNetworkHolder(activity.applicationContext).isConnected()
                    // Only a true connectivity reading uses up an attempt, so results taken
                    // offline do not shorten the retry budget.
                    if(isConnected == true){
                        retryTimes -= 1
                    }
                    // Retry is offered while attempts remain and fewer faces passed than the
                    // largest occReq among the claimed offers; maxOf throws on an empty offer
                    // list, but it is only reached when retryTimes is above zero.
                    if (retryTimes > 0 && verified.size < claimedOffer.maxOf { it.occReq }) {
                        Log.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected}")
                        RFLog.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected}")
                        RFConstant.exitAuditRetryCount += 1
                        RFLog.d("TripCtrl", "exitAuditRetryCount: ${RFConstant.exitAuditRetryCount}")
                        val title = RFConstant.LANG.getText("dashboard_request_credit_cancel_prompt_title")
                        val message = RFConstant.LANG.getText("sdk_verify_camera_failed_retry")
                        val negativeText = RFConstant.LANG.getText("cancel_anyways")
                        // This builder is shown only if the driver picks cancel in the first
                        // prompt, as a second confirmation whose positive button retries and whose
                        // negative button cancels.
                        val dialog = RxDialog.Builder(activity)
                            .setMessage(title)
                            .setCancelable(false)
                        RFLog.d("TripCtrl", "Verification Failed..")
                        // A cancel already requested through the global flag skips both prompts;
                        // the flag is reset after emitting so the next audit prompts again.
                        if(RFConstant.cancelTrip == false) {
                            RxDialog.Builder(activity)
                                .setTitle(RFConstant.LANG.getText("retry_exit_audit_title"))
                                .setPositiveButton(RFConstant.LANG.getText("sdk_trip_ctrl_verify_hov_retry_retry")) { dialog, _ ->
                                    dialog.dismiss()
                                    // Retrying shows the tip sheet and then relaunches the camera
                                    // without emitting, so the stream stays open until a later
                                    // result.
                                    displayTips()
                                }
                                .setNegativeButton(RFConstant.LANG.getText("sdk_trip_ctrl_verify_hov_retry_cancel")) { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    dialog
                                        .setPositiveButton(message) { dialog, _ ->
                                            dialog.dismiss()
                                            displayTips()
                                        }
                                    dialog
                                        .setNegativeButton(negativeText) { dialog, _ ->
                                            dialog.dismiss()
                                            cancelTrip.element = true
                                            e.onNext(Triple(related, recognized, result))
                                            e.onComplete()
                                        }
                                    dialog.create().show()
                                }
                                .setCancelable(false)
                                .create()
                                .show()
                        }else{
                            cancelTrip.element = true
                            e.onNext(Triple(related, recognized, result))
                            e.onComplete()
                            RFConstant.cancelTrip = false
                        }
                    } else {
                        Log.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected} else..")
                        RFLog.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected} else..")
                        // The mirror check follows the debug toggle in debug mode and the config
                        // flag otherwise, and fires only for a mirrored result before the eye test
                        // has passed.
                        if(((RFConstant.debugEnabled && RFConstant.debugs.enableMirrorCheck) || (!RFConstant.debugEnabled && RFConstant.APP_CONFIG.mirrorCheckEnabled)) && result.isMirrored && !RFConstant.eyeTestPassed) {
                            val (bitmap1, bitmap2) = result.faceBitmaps
                            val dialogView = LayoutInflater.from(activity).inflate(R.layout.mirror_images_dialog, null)
                            val imageView1 = dialogView.findViewById<ImageView>(R.id.image1)
                            val imageView2 = dialogView.findViewById<ImageView>(R.id.image2)
                            val text = dialogView.findViewById<TextView>(R.id.text)
                            val tvMatch = dialogView.findViewById<TextView>(R.id.tvMatch)
                            val button = dialogView.findViewById<Button>(R.id.button_ok)
                            imageView1.setImageBitmap(bitmap1)
                            imageView2.setImageBitmap(bitmap2)
                            if(RFConstant.debugEnabled) {
                                tvMatch.visibility = View.VISIBLE
                                // Similarity goes through its string form and is floored to two
                                // decimals, e.g. 87.456 shows as 87.45.
                                tvMatch.text = "Face Match: ${BigDecimal(result.mirrorSimilarity.toString()).setScale(2, RoundingMode.FLOOR)}%"
                            } else {
                                tvMatch.visibility = View.GONE
                            }
                            text.text = "Please close your left eye."
                            val builder = AlertDialog.Builder(activity)
                            builder.setView(dialogView)
                            val dialog = builder.create()
                            button.setOnClickListener {
                                // OK sets the eye-test flag and runs the camera again without
                                // emitting, so this result is dropped and the next one comes back
                                // through onResult.
                                RFConstant.enableEyeTest = true
                                RFLog.d("TripCtrl", "enableEyeTest...")
                                displayTips()
                                dialog.dismiss()
                            }
                            dialog.show()
                            RFLog.d("TripCtrl", "Face Match: ${BigDecimal(result.mirrorSimilarity.toString()).setScale(2, RoundingMode.FLOOR)}%")
                        } else {
                            Log.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected} else else onComplete...")
                            RFLog.d("TripCtrlRC", "retryTimes: ${retryTimes} isConnected: ${isConnected} else else onComplete...")
                            // Reached when attempts are used up or enough faces passed, and no
                            // mirror retry is pending.
                            e.onNext(Triple(related, recognized, result))
                            e.onComplete()
                        }
                    }
                }
                override fun onFailure(error: Throwable) {
                    // Camera failures end the stream with the error; no retry is attempted here.
                    e.onError(error)
                }
                fun displayTips() {
                    RFLog.d("TripCtrl", "show TipSheets")
                    // The camera opens after the tip sheet whether it reports a result or a
                    // failure.
                    TipSheetRequest().setImage(TipSheetV2.loadByTag(activity)).launch(activity, object : LanteTixCallback.Result<Boolean> {
                        override fun onResult(result: Boolean) { launch() }
                        override fun onFailure(error: Throwable) { launch() }
                    })
                }
                // Each launch passes this object as the callback, so results return here; minimum
                // detections equal the largest occReq when group shots are forced or controlled,
                // else 1, and the timeout grows per passenger, e.g. base 30, factor 5 and 3
                // passengers give 45.
                fun launch() {
                    CameraRequest.Verify()
                        .preventExit(true, RFConstant.LANG.getText("sdk_trip_ctrl_close_camera_dismiss_modal_title"), RFConstant.LANG.getText("sdk_trip_ctrl_close_camera_dismiss_modal_content"))
                        .setImageless(if (RFConstant.debugEnabled) RFConstant.debugs.imageless else RFConstant.APP_CONFIG.imageless)
                        .setMinimumDetect(if (RFConstant.APP_CONFIG.forceGroupShotAtEnd || RFConstant.APP_CONFIG.sendGroupshotCtrl > 0) claimedOffer.maxOf { it.occReq } else 1)
                        .setCandidates(passengers)
                        .setBounds(bounds)
                        .setTimeout(RFConstant.APP_CONFIG.cameraTimeoutBase + passengers.size * RFConstant.APP_CONFIG.cameraTimeoutFactor)
                        .launch(activity, this)
                }
            }.launch()
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
    }
}

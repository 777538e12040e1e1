/*
 * Checks a camera capture result and ends in one of three ways: the result plus completion, a
 * CancellationException, or a dialog. The exception's message is "101" once
 * RFConstant.retryTipSheetRF reaches APP_CONFIG.reverifyRetryCount and is empty otherwise. When
 * APP_CONFIG.entryRealnessControl is above 1 and faces were unqualified, only the face count
 * against minDetect decides; otherwise success, the mirror check and the eye-test flag count too.
 * The mirror dialog and the retry path call TripCtrl.verifyHOV again with the constructor's
 * arguments. Shared state lives in RFConstant: relaunch raises retryTipSheetRF, the mirror dialog
 * sets enableEyeTest, and failures set dismissProgressBar.
 */
package com.lantetix.core.services.providers

import android.app.AlertDialog
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lantetix.core.R
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.geograph.SerializedRFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.tipsheet.TipSheetRequest
import com.lantetix.core.utils.RFConstant
import io.reactivex.ObservableEmitter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException

/**
 * Intercepting captured app result with specific validations, notifying
 * the user with result dialog, if any.
 *
 * @param emitter Outer observable use declaration.
 */
class VerifyHovCaptureCallback internal constructor(
    private val minDetect: Int,
    private val emitter: ObservableEmitter<CaptureResult>,
    private val activity: AppCompatActivity,
    private val location: RFLocation,
    private val userId: String,
    private val vehicle: VehicleInfo,
    private val incentive: RFIncentive?,
    private val callback: LanteTixCallback.Result<String>,
) : LanteTixCallback.Result<CaptureResult> {
    override fun onResult(result: CaptureResult) {
        // Cleared on every result, so the eye-test flag set by the mirror dialog lasts only for
        // the next capture.
        RFConstant.enableEyeTest = false
        val errorMsg = RFConstant.LANG.getText("sdk_verify_camera_failed_msg")
        val retryLabel = RFConstant.LANG.getText("sdk_verify_camera_failed_retry")
        val negative = RFConstant.LANG.getText("retry_exit_audit_no_button")
        val confirm = RFConstant.LANG.getText("sdk_verify_camera_failed_confirm")

        Log.d("TripCtrl","RFConstant.retryTipSheetRF: ${RFConstant.retryTipSheetRF}")
        Log.d("TripCtrl","RFConstant.APP_CONFIG.reverifyRetryCount-1: ${RFConstant.APP_CONFIG.reverifyRetryCount-1}")

        // When entryRealnessControl is above 1 and some faces were unqualified, only the detected
        // count matters. Enough faces emit the result. Too few cancel the stream, with "101" once
        // retryTipSheetRF reaches reverifyRetryCount.
        if(RFConstant.APP_CONFIG.entryRealnessControl>1 && result.unqualifieds.isNotEmpty()) {
            // Example: with minDetect 2 and one face, the error carries "101" if retryTipSheetRF
            // is 3 and reverifyRetryCount is 3. It carries an empty message if retryTipSheetRF is
            // 1.
            if (result.bioIds.size < minDetect) {
                RFConstant.dismissProgressBar = true

                if (RFConstant.retryTipSheetRF >= RFConstant.APP_CONFIG.reverifyRetryCount) {
                    RFLog.d("TripCtrl",
                        "camera sessionn: failure.. bioIds: ${result.bioIds.size} unqualifieds: ${result.unqualifieds.size}")
                    RFConstant.cameraCaptureResult = result
                    emitter.onError(CancellationException("101"))
                }
                else {
                    RFLog.d("TripCtrl","CancellationException.")
                    emitter.onError(CancellationException(""))
                }
            }
            else {
                emitter.onNext(result)
                emitter.onComplete()
            }
            // Returns here so the mirror and success checks below are skipped in this mode;
            // isSuccessful is not read on this path.
            return
        }
        else {
            // Too few faces end the stream with an empty-message error here, whatever the retry
            // count.
            if (result.bioIds.size < minDetect) {
                RFConstant.dismissProgressBar = true
                RFLog.d("TripCtrl","CancellationException..")
                emitter.onError(CancellationException(""))
                return
            }
            else if(result.isSuccessful && ((RFConstant.debugEnabled && !RFConstant.debugs.enableMirrorCheck)
                        || (!RFConstant.debugEnabled && !RFConstant.APP_CONFIG.mirrorCheckEnabled))) {
                emitter.onNext(result)
                emitter.onComplete()
            }
            else if(result.isSuccessful && ((RFConstant.debugEnabled && RFConstant.debugs.enableMirrorCheck)
                        || (!RFConstant.debugEnabled && RFConstant.APP_CONFIG.mirrorCheckEnabled))
                && (!result.isMirrored || RFConstant.eyeTestPassed)) //Condition 1 - Verification Success
            {
                emitter.onNext(result)
                emitter.onComplete()
            }
            else if(result.isSuccessful
                && ((RFConstant.debugEnabled && RFConstant.debugs.enableMirrorCheck)
                        || (!RFConstant.debugEnabled && RFConstant.APP_CONFIG.mirrorCheckEnabled))
                && result.isMirrored && !RFConstant.eyeTestPassed) {
                Log.d("TripCtrl","mirrorCheck - Success route...")
                Log.d("TripCtrl","mirrorCheck - result.isMirrored: ${result.isMirrored} ")
                val firstImg: Bitmap? = result.faceBitmaps?.first
                val secondImg: Bitmap? = result.faceBitmaps?.second
                val view: View =
                    LayoutInflater.from(activity).inflate(R.layout.mirror_images_dialog, null)
                val image1: ImageView = view.findViewById(R.id.image1)
                val image2: ImageView = view.findViewById(R.id.image2)
                val textView: TextView = view.findViewById(R.id.text)
                val matchText: TextView = view.findViewById(R.id.tvMatch)
                val button: Button = view.findViewById(R.id.button_ok)
                image1.setImageBitmap(firstImg)
                image2.setImageBitmap(secondImg)
                if (RFConstant.debugEnabled)
                {
                    matchText.visibility = View.VISIBLE
                    // BigDecimal is built from the string form, so the value is floored on its
                    // printed digits: a similarity of 87.4567 shows as 87.45%.
                    matchText.text = "Face Match: " + (BigDecimal(result.similarity.toString()).setScale(
                        2,
                        RoundingMode.FLOOR
                    )).toString() + "%"
                }
                else
                {
                    matchText.visibility = View.GONE
                }
                textView.text = "Please close your left eye."
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setView(view)
                val dialog: AlertDialog = builder.create()
                // Sets enableEyeTest before rerunning verifyHOV with the same arguments, so that
                // capture runs with the flag on until onResult clears it again.
                button.setOnClickListener {

                    RFConstant.enableEyeTest = true
                    RFLog.d("TripCtrl", "enableEyeTest..")
                    TripCtrl.verifyHOV(
                        activity,
                        userId,
                        vehicle,
                        incentive,
                        location,
                        callback
                    )
                    dialog.dismiss()
                }

                dialog.show()
                RFLog.d("TripCtrl","Dialog: Face Match: " + (BigDecimal(result.similarity.toString()).setScale(2, RoundingMode.FLOOR)).toString() + "%")
            }
            else if (!result.isSuccessful
                && RFConstant.retryTipSheetRF >= RFConstant.APP_CONFIG.reverifyRetryCount
            ) {
                Log.d("TripCtrl",
                    "camera sessionn:  isSuccessful false.. bioIds: ${result.bioIds.size} unqualifieds: ${result.unqualifieds.size}")
                val myJson: String = Gson().toJson(result)
                RFConstant.lastLocation = location

                val serializedLocation: SerializedRFLocation = RFLocation.createForSerialization(location)
                val gson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                Log.d("TripCtrl", "locationJson: ${gson.toJson(serializedLocation)}   location: ${location.latitude} ${location.longitude} \n myJson: ${myJson}")
                emitter.onError(CancellationException("101"))
                RFConstant.cameraCaptureResult = result
                RFLog.d("TripCtrl","CancellationException 101..")
            }
            else if (!result.isSuccessful) {
                RFConstant.dismissProgressBar = true
                RFLog.d("TripCtrl","Dialog: " + errorMsg)
                val builder = RxDialog.Builder(activity)
                    .setCancelable(false)
                val dialog =
                    builder.setTitle(errorMsg)
                        .setPositiveButton(retryLabel) { di, _ ->
                            di.dismiss()
                            RFLog.d("TripCtrl", "Dialog: " + retryLabel)
                            // relaunch raises the retry count and starts a new verifyHOV; this
                            // emitter then completes without a value.
                            relaunch()
                            emitter.onComplete()
                        }
                        .setNegativeButton(negative) { di, _ ->
                            di.dismiss()
                            RFLog.d("TripCtrl","Dialog: " + negative)
                            // Exit ends the stream with an empty-message CancellationException,
                            // the same signal as too few faces.
                            emitter.onError(CancellationException(""))
                        }
                        .create()
                dialog.show()
            }
            else {
                RFLog.d("TripCtrl","onResult else..")
            }

        }
    }

    /**
     * Sets dismissProgressBar and clears enableEyeTest, then passes the error to the emitter
     * unchanged.
     */
    override fun onFailure(error: Throwable) {
        RFLog.d("TripCtrl","camera session: Failed route onFailure: ${error.message}")
        RFConstant.dismissProgressBar = true
        RFConstant.enableEyeTest = false
        emitter.onError(error)
    }

    /**
     * Counts one retry, shows the tip sheet with the image from TipSheetV2.loadByTag, and starts
     * verifyHOV again whether the sheet reports a result or a failure. The counter is raised
     * before the launch, so the next onResult already sees the new value.
     */
    private fun relaunch() {
        Log.d("TripCtrl","RFConstant.APP_CONFIG.tipsheetVerify: ${RFConstant.APP_CONFIG.tipsheetVerify}")
        RFLog.d("TripCtrl","relaunch()")
        RFConstant.retryTipSheetRF=RFConstant.retryTipSheetRF+1
        val request =
            TipSheetRequest().setImage(TipSheetV2.loadByTag(activity))
        request.launch(activity, object : LanteTixCallback.Result<Boolean> {
            override fun onResult(result: Boolean) {
                TripCtrl.verifyHOV(
                    activity,
                    userId,
                    vehicle,
                    incentive,
                    location,
                    callback
                )
            }

            override fun onFailure(error: Throwable) {
                TripCtrl.verifyHOV(
                    activity,
                    userId,
                    vehicle,
                    incentive,
                    location,
                    callback
                )
            }
        })
    }
}

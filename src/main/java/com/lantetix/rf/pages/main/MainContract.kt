/*
 * Declares the main screen's contract as three interfaces: ViewCtrl for what is displayed,
 * Presenter for user actions and lifecycle events, and Interactor for incentive, trip, permission
 * and SDK work. Presenter.onAttach receives an RFActivity together with a ViewCtrl. Both Presenter
 * and Interactor have onResume and onDestroy hooks. Much of the work returns RxJava Observables,
 * so callers get results by subscribing rather than from a plain return value.
 */
package com.lantetix.rf.pages.main

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.S3UploadFile
import io.reactivex.Observable

interface MainContract {

    interface ViewCtrl {
        fun presentProcessing(isProcessing: Boolean)
        fun setSatelliteStrength(level: Int)
        fun setMainAction(isEnabled: Boolean)
        fun setVehicleName()
        fun suppressMainAction(isSuppress: Boolean)
        /**
         * The closest and in-range incentives each come with their own nullable status, so either
         * pair may be missing. auditCandidates may also hold null bitmaps.
         */
        fun presentStatus(
            hasTrip: Boolean,
            riderQuantity: Int,
            auditCandidates: List<Bitmap?>,
            closestIncentive: RFIncentive?,
            closestIncentiveStatus: RFIncentive.Status?,
            inRangeIncentive: RFIncentive?,
            inRangeIncentiveStatus: RFIncentive.Status?
        )

        fun startSpeechRecognizer()
        fun stopSpeechRecognizer()
        fun onNameChanged(newName: String)
        fun showCarChangePopup()
        fun isReverificationRequired(): Boolean
        val isSpeechRecognizerActive: Boolean
    }

    interface Presenter {
        fun onAttach(activity: RFActivity, viewCtrl: ViewCtrl)
        fun onCheckVehicles()
        fun onDestroy()
        fun onTripRecovery()
        fun onCheckProfile()
        fun onMainAction()
        fun onUpdateProfileLanguage()
        fun onFirstLaunch()
        fun onResume()
        fun onSignInTripRecovery()
        /**
         * The incentive may be null, but a CaptureResult must always be supplied.
         */
        fun checkStatusOnAdHoc(incentive: RFIncentive?, captureResult: CaptureResult)
        fun checkDistanceTimeAfterRecovery()
        fun checkStatusOnOpen()
        fun onShowVehicles()
        fun onSignUpUserForNextRound()
        fun speechRecognizerResult(data: String?)
        fun updateCarNameValue(value: Int)
        /**
         * Both download methods emit an RFUser, so callers can treat their results the same way.
         */
        fun downloadProfileObservable(context: Context) : Observable<RFUser>
        fun downloadVehicleObservable(context: Context) : Observable<RFUser>
        /**
         * Returns a touch-handling function that callers apply to each MotionEvent, instead of
         * handling the event itself.
         */
        fun onTouchInterceptor() : (MotionEvent) -> Boolean
        /**
         * outOf may be null, so the popup has to work without a pair of counts.
         */
        fun endTripPopup(isValid: Boolean, message: String, outOf: Pair<Int, Int>?)
        fun showPermissionInstruction(permissions: List<String>)
    }

    interface Interactor {
        /**
         * Despite the has prefix, this returns a nullable String rather than a Boolean.
         */
        fun hasAutoClosedTrip() : String?
        fun hasUnclosedOfflineTrips() : Boolean
        /**
         * Returns a nullable Int rather than a Boolean.
         */
        fun hasWarningNumber() : Int?
        fun getAllIncentives() : List<RFIncentive>
        fun getIncentives() : Collection<RFIncentive>
        fun getIncentiveInRange() : RFIncentive?
        fun getIncentiveClosest() : RFIncentive?
        fun getIncentiveStatus(incentive: RFIncentive?) : RFIncentive.Status?
        fun getIncentiveMessage(incentive: RFIncentive) : String?
        fun isIncentiveNotified(incentive: RFIncentive?) : Boolean
        fun getTripOccupancy(): Int
        val isInHOVPolygon : Boolean
        /**
         * Takes a Collection, so the result of getIncentives can be passed in directly.
         */
        fun isLocationInsideAnyPolygon(incentives: Collection<RFIncentive>) : Boolean
        fun sendFeedback(title: String, description: String, context: Context) : Observable<String>
        val isTripExist : Boolean
        val isInMotion : Boolean
        val isAppDisabledInMotion : Boolean
        fun validGPSStatus() : Boolean
        fun verifyOccupancySDK(activity: AppCompatActivity, vehicle: VehicleInfo): Observable<Boolean>
        /**
         * Same as verifyOccupancySDK, except that it also takes a CaptureResult.
         */
        fun verifyOccupancySDKNow(activity: AppCompatActivity, vehicle: VehicleInfo, captureResult: CaptureResult): Observable<Boolean>
        /**
         * The flag and the text are independent.
         */
        fun closeTripSDK(activity: RFActivity, closeTripAfterAudit: Boolean) : Observable<Pair<Boolean, String>>
        fun onDestroy()
        fun attemptSignIn() : Observable<Boolean>
        fun verifyAssetsAndSignIn() : Observable<Boolean>
        fun submitFeedbackZenDesk(logs: List<S3UploadFile>, title: String, description: String, context: Context): Observable<String>
        fun onResume()
        fun addTripPassenger(activity: RFActivity): Observable<Boolean>
        /**
         * Returns a MutableList, so whoever receives it can add or remove entries.
         */
        fun getCameraPermissions(): MutableList<String>
        /**
         * Emits an Int pair of the same shape that endTripPopup accepts as outOf.
         */
        fun getUserTripStatus() :  Observable<Pair<Int, Int>>
        /**
         * A List<Bitmap> can be passed where presentStatus expects List<Bitmap?>, because Kotlin's
         * List is covariant.
         */
        fun getAuditCandidates(audit: Int): List<Bitmap>
        fun getRequiredPermissions(): MutableList<String>
        fun terminateTrip() : Observable<Boolean>
        fun getVehicles(): Observable<List<VehicleInfo>>
    }
}

package com.lantetix.rf.pages.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class MainPresenter(application: Application): AndroidViewModel(application), MainContract.Presenter {

    private var isDailyLimitAchieved = false
    private var isPromoAchieved = false
    private var isInTrip = false
    override var tripDateModifiedOn = ""
    private var isInactiveUser = false
    private var isProgramExpired = false
    private var isNextProgramSignedUp = false
    var userProvider: RFUserProvider? = null

    private var surveyLink: String? = ""
    private var surveyBody: String? = ""
    private var surveyTitle: String? = ""
    override var recoveryData: TripHttp.Response.SurveyStatus.RecoveryData? = null
    private var startLocationFromTripRecovery: DoubleArray? = null
    private var currentLocationFromTripRecovery: DoubleArray? = null


    /**
     * Only surveyLink and isDailyLimitAchieved are cleared here. The other flags keep their
     * previous values whenever the response leaves them null.
     */
    private fun checkSurveyStatus(): Observable<String> {
        surveyLink = ""
        isDailyLimitAchieved = false
        RFLog.d(TAG, "checkSurveyStatus")
        val taskRequest = RFHttpsProvider.get()
            .checkSurveyStatus(RFUserProvider.currentUser().userId, RFConstant.REGION)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

        // This map runs on an io thread because of observeOn, so the presenter fields below are
        // written off the main thread.
        return taskRequest.map {
            if (it.isInactiveUser != null) {
                Log.d(TAG, "response isInactiveUser: ${it.isInactiveUser}")
                isInactiveUser = it.isInactiveUser!!
            }
            if (it.isPromoAchieved != null) {
                Log.d(TAG, "response isPromoAchieved: ${it.isPromoAchieved}")
                isPromoAchieved = it.isPromoAchieved!!
            }
            if (it.isDailyLimitAchieved != null) {
                Log.d(TAG, "response isDailyLimitAchieved: ${it.isDailyLimitAchieved}")
                isDailyLimitAchieved = it.isDailyLimitAchieved!!
            }
            if (it.isProgramExpired != null) {
                Log.d(TAG, "response isProgramExpired: ${it.isProgramExpired}")
                isProgramExpired = it.isProgramExpired!!
            }
            if (it.isNextProgramSignedUp != null) {
                Log.d(TAG, "response isNextProgramSignedUp: ${it.isNextProgramSignedUp}")
                isNextProgramSignedUp = it.isNextProgramSignedUp!!
            }
            // Body and title are copied only alongside a non-empty link, so an empty link keeps
            // the previous body and title.
            if (!it.surveyLink.isNullOrEmpty()) {
                Log.d(TAG, "response surveyLink: ${it.surveyLink}")
                surveyLink = it.surveyLink.toString()
                surveyBody = it.surveyBody.toString()
                surveyTitle = it.surveyTitle.toString()
            }

            // Unlike the flags above, these two are always overwritten. A response without a trip
            // sets recoveryData to null.
            isInTrip = it.isInTrip
            recoveryData = it.trip
            Log.d(TAG,"checkSurveyStatus: isInTrip - ${it.isInTrip}")
            it.toString()
        }
    }

    /**
     * Fields change only when the server reports an active trip. Otherwise earlier recovery values
     * stay.
     */
    private fun checkTripRecovery(): Observable<String> {

        val taskRequest = RFHttpsProvider.get()
            .recoveryTripCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

        return taskRequest.map {
            if (it.isInTrip) {
                // A missing trip gives "" and zero-length arrays rather than null.
                tripDateModifiedOn = it.trip?.lastModified ?: ""
                startLocationFromTripRecovery = it.trip?.startLocation ?: DoubleArray(0)
                currentLocationFromTripRecovery = it.trip?.currentLocation ?: DoubleArray(0)
                RFLog.d(TAG, "checkTripRecovery - isInTrip: ${it.isInTrip}")
            }
            it.toString()
        }
    }

}

/*
 * Contract for the survey screen: the view only hides its progress indicator, the presenter drives
 * the list adapter, the survey text and opening the survey link, and the interactor fetches
 * UserSurvey responses as Observables.
 */
package com.lantetix.rf.pages.survey

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.user.ActiveSurvey
import com.lantetix.core.entities.user.ProfileHttp

import io.reactivex.Observable

import java.util.ArrayList

interface SurveyContract {

    interface ViewCtrl {
        fun hideProgressDialog()
    }
    interface Presenter {

        fun onResume()
        fun onDestroy()
        fun pop()

        fun getAdapter(): RecyclerView.Adapter<*>
        fun getSurveyText(): String
        fun openSurveyUrl()
        /**
         * The default body returns a new empty list, so implementers that don't override it report
         * no active surveys.
         */
        fun getActiveSurvey():  ArrayList<ActiveSurvey> {
            return ArrayList()
        }
    }
    interface Interactor {
        fun retrieveSurvey(): Observable<ProfileHttp.Response.UserSurvey>
        fun getSurveys(): Observable<ProfileHttp.Response.UserSurvey>
        fun onDestroy()
    }

    enum class AttributeType (val code: Int) {
        COMPLETED_SURVEYS(0),
        ACTIVE_SURVEYS(1),
    }

}

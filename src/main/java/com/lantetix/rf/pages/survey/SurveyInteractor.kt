/*
 * Fetches the current user's survey data over HTTPS for the survey page, keyed by the user id from
 * the user provider. retrieveSurvey runs the call on the IO scheduler, while getSurveys returns
 * the bare call with no scheduling.
 */
package com.lantetix.rf.pages.survey

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SurveyInteractor : SurveyContract.Interactor{
    private val gcDisposable by lazy {
        CompositeDisposable()
    }

    override fun onDestroy(){
        gcDisposable.clear()
    }

    override fun retrieveSurvey(): Observable<ProfileHttp.Response.UserSurvey>{
        // Subscription and downstream delivery both stay on the IO scheduler, so callers switch
        // threads themselves, as the presenter does.
        val rObservable = RFHttpsProvider.get().getUserSurveyCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { t -> t }
            .onErrorResumeNext { t: Throwable -> Observable.error(t) }

        return rObservable
    }

    override fun getSurveys() = RFHttpsProvider.get().getUserSurveyCall(RFUserProvider.currentUser().userId)
}

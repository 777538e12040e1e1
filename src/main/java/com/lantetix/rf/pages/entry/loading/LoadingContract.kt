/*
 * Defines the loading screen's three roles: a Presenter that the view drives through onResume and
 * onDestroy, a ViewCtrl that the presenter updates with a splash image and two hint texts, and an
 * Interactor that supplies onboarding data, permission lists and Rx Observables for setup work.
 */
package com.lantetix.rf.pages.entry.loading

import android.content.Context
import android.net.Uri

import com.lantetix.rf.entities.OnboardingItem

import io.reactivex.Observable

interface LoadingContract {
    interface Presenter {
        fun onResume()
        fun onDestroy()
    }

    interface ViewCtrl {
        fun setSplashUri(uri:Uri?)
        /**
         * isCompleted defaults to false, so a plain call only replaces the text; the implementing
         * view hides the hint when it is true.
         */
        fun setAuthHint(msg:String,isCompleted:Boolean=false)
        fun setAssetHint(msg:String)

    }
    interface Interactor{
        fun getOnBoarding(): List<OnboardingItem>
        fun onDestroy()
        fun getRegionConfig(): Observable<Boolean>
        fun toSubscribe():Observable<String>
        fun getOptionalPermission(): List<Pair<String,String>>
        fun getMandatoryPermission(): List<Pair<String,String>>
        fun getMandatoryLocationPermission(): List<Pair<String,String>>
        fun verifyMLModel(ignoreWifi:Boolean,):Observable<Boolean>
        fun verifyAssetsAndSignIn(context: Context):Observable<Boolean>
        fun saveOnBoardingImagesToStorage(context: Context)
        fun saveTipsToStorage(context: Context)
        fun loadAppConfig()
        fun getMsgObservable(): Observable<String>
        fun notSupportedDevice():Boolean

        fun saveModelToStorage(context: Context)
        fun saveCsvToStorage(context: Context)
    }
}

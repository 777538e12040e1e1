/*
 * Defines the three roles of the side menu. The view control shows user info and collapses the
 * menu. The presenter handles menu taps, supplies the list adapter and loads the profile. The
 * interactor signs out and reports administrator status and the app's install source.
 */
package com.lantetix.rf.pages.main.side

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.user.RFUser

import io.reactivex.Observable

interface SideMenuContract {
    interface ViewCtrl {
        fun setUserInfo(rfUser: RFUser)
        fun collapseMenu()
        /**
         * Returns the stream whose subscription performs the collapse; collapseMenu subscribes to
         * it and ignores the values.
         */
        fun collapseMenuObservable(): Observable<Boolean>
    }

    interface Presenter {
        // ui
        fun onConversations()
        val recyclerAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun requestProfile()
        fun onDestroy()

        // menu
        fun onProfileClick()
        fun onScheduleClick()
        fun onMatchClick()
        fun onOnBoardingClick()
        fun onVehiclesClick()
        fun onFeedbackClick()
        fun onHelpClick()
        fun onSettingClick()
        fun onSurveyClick()
        fun onStatisticClick()
        fun isDebugEnabled(): Boolean

        // interaction
        fun onSignOut()
        fun appPermissions()
        fun batteryOptimizations()
    }

    interface Interactor {
        fun signOut(): Boolean
        fun isAdministrator(): Boolean
        fun isAppFromGoolePlay(): Boolean
    }
}

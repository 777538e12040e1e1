/*
 * Declares the view and presenter roles for the onboarding pager, including finish, cleanup,
 * adapter and privacy actions.
 */
package com.lantetix.rf.pages.entry.onboardassets

import androidx.viewpager.widget.PagerAdapter

interface OnBoardAssetsContract {

    interface ViewCtrl

    interface Presenter {
        fun defaultFinish()
        fun onDestroy()
        fun getAdapter(): PagerAdapter
        fun onPrivacy()
    }
}

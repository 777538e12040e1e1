/*
 * Declares the presenter contract for the onboarding pager screen; ViewCtrl declares no members.
 */
package com.lantetix.rf.pages.entry.onboarding

import androidx.viewpager.widget.PagerAdapter

interface OnBoardingContract {
    interface ViewCtrl
    interface Presenter {
        fun onDestroy()
        fun getAdapter(): PagerAdapter
        fun defaultFinish()
        fun onPrivacy()
    }
}

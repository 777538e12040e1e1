/*
 * Declares the presenter actions the profile modal can trigger.
 */
package com.lantetix.rf.pages.profile.modal

interface ProfileModalContract {
    interface ViewCtrl {

    }

    interface Presenter {
        fun sendMessage()
        fun callVoIP()
    }
}

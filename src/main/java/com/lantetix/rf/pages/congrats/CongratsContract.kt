/*
 * Declares the presenter, view and interactor roles for the congratulations screen.
 */
package com.lantetix.rf.pages.congrats

interface CongratsContract {
    interface Presenter {
        fun onPop()
        fun onDestory()
    }

    interface ViewCtrl {}
    interface Interactor {}
}

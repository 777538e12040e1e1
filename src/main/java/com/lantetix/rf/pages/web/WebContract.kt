/*
 * MVP interfaces for the web page; only Presenter declares any methods.
 */
package com.lantetix.rf.pages.web

interface WebContract {
    interface Interactor {}
    interface Presenter {
        fun onPop()
        fun onSwap()
        fun onDestory()
    }
    interface ViewCtrl {}
}

/*
 * Groups the Frontier roles; only the presenter declares a method, onDestroy.
 */
package com.lantetix.rf.pages.entry.frontier

interface FrontierContract {
    interface ViewCtrl { }
    interface Presenter {
        fun onDestroy()
    }
    interface Interactor { }
}

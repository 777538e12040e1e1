/*
 * Declares the Express Pass screen's roles: a presenter that takes typed email and transponder
 * text and user actions, an interactor that keeps those values and returns Observable results for
 * submit and remove, and an empty view-control marker.
 */
package com.lantetix.rf.pages.localized.udot.ep

import io.reactivex.Observable

interface UTExpressPassContract {

    interface Interactor {
        fun onDestroy()
        fun setInviteEmail(email: String)
        fun setExpressPass(transponderId: String)
        fun clearExpressPass()
        fun verifyAndSubmitEP(): Observable<Boolean>
        fun removeEP(): Observable<Boolean>
    }

    interface Presenter {
        fun onDestroy()
        fun onSkip()
        fun pop()
        fun onEmailInput(email: String): Boolean
        fun onEPInput(expressPass: String): Boolean
        fun trySubmitEP()
        fun tryRemoveEP()
    }

    interface ViewCtrl
}

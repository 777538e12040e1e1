/*
 * Turns the done action into a router pop on the host activity. Destruction does nothing.
 */
package com.lantetix.rf.pages.congrats

import com.lantetix.rf.apis.abstracts.RFActivity

class CongratsPresenter(
    private val activity: RFActivity,
    private val viewCtrl: CongratsContract.ViewCtrl
): CongratsContract.Presenter {
    override fun onPop() {
        activity.router.pop()
    }

    override fun onDestory() { }
}

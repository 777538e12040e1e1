/*
 * Handles leaving the web page: onPop pops the activity router, and onSwap first marks the ad hoc
 * web survey as completed and then pops.
 */
package com.lantetix.rf.pages.web

import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.RFActivity

class WebPresenter(private val activity: RFActivity, private val viewCtrl: WebContract.ViewCtrl) : WebContract.Presenter {
    override fun onPop() {
        activity.router.pop()
    }

    override fun onSwap() {
        RFConstant.adHocWebSurveyCompleted = true
        activity.router.pop()
    }

    override fun onDestory() {}
}

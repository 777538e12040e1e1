/*
 * Runs after the survey-status delay to leave the web page: on an ad hoc trip it clears the stored
 * survey URL and has the presenter swap, otherwise it pops.
 */
package com.lantetix.rf.pages.web

import android.util.Log
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import java.util.TimerTask

class AdHocSurveyTask(private val fragment: WebFragment) : TimerTask() {
    override fun run() {
        // Timer runs this on a background thread, so the presenter and router are called on the UI
        // thread.
        ThreadUtils.runOnUiThread {
            RFLog.d("WebFragment", "onComplete()")
            if(RFConstant.isAdHocTrip) {
                Log.d("WebFragment","adHocSurvey: onSwap")
                RFLog.d("WebFragment","adHocSurvey: onSwap")
                com.lantetix.rf.utils.RFConstant.surveyUrl = ""
                fragment.presenter.onSwap()
            } else {
                Log.d("WebFragment","adHocSurvey: onPop")
                RFLog.d("WebFragment","adHocSurvey: onPop")
                fragment.presenter.onPop()
            }

        }
    }
}

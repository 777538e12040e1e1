package com.lantetix.rf.pages.main

import android.util.Log

/**
 * CheckProfileSubmitLogger
 *
 * Singleton success logger for the feedback sent from onCheckProfile's error path.
 */
internal object CheckProfileSubmitLogger : (String) -> Unit {
    /**
     * Logs a fixed line; the msg argument itself is not written.
     */
    override fun invoke(msg: String) {
        Log.d("MainPresenter", "onCheckProfile - sendFeedback - ::onSubmit msg")
    }
}

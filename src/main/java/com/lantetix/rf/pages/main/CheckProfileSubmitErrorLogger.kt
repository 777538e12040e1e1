package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog

/**
 * CheckProfileSubmitErrorLogger
 *
 * Singleton error logger for the feedback sent from onCheckProfile's error path.
 */
internal object CheckProfileSubmitErrorLogger : (Throwable) -> Unit {
    /**
     * Logs under its own tag with the error attached, not MainPresenter's.
     */
    override fun invoke(error: Throwable) {
        RFLog.e("FeedbackFromPresenter", "onCheckProfile - sendFeedback - ::onSubmit: ", error)
    }
}

/*
 * Logs errors from the not-moving notification stream at error level under the MainPresenter tag.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog

/**
 * notifyNotMoving -> onError error logger
 */
internal object NotMovingDialogErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = RFLog.e("MainPresenter", "::notifyNotMoving", e)
}

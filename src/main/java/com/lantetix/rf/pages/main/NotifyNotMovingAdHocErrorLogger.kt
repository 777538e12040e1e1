/*
 * Logs errors from the ad-hoc not-moving notification stream at error level under the
 * MainPresenter tag.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog

/**
 * notifyNotMovingAdHoc -> onError error logger
 */
internal object NotifyNotMovingAdHocErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = RFLog.e("MainPresenter", "::notifyNotMovingAdHoc", e)
}

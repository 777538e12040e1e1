package com.lantetix.rf.pages.main

import android.util.Log

/**
 * Distance/Time recovery error logger (tweede call)
 */
internal object DistanceTimeRecoveryErrorLoggerSecond : (Throwable) -> Unit {
    /**
     * Logs only the message at debug level; the stack trace is dropped.
     */
    override fun invoke(e: Throwable) { Log.d("MainPresenter", "Error-: ${e.message}") }
}

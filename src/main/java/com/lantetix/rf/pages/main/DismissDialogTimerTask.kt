/*
 * A timer task that closes its dialog when run, then cancels the timer that scheduled it.
 */
package com.lantetix.rf.pages.main

import android.app.Dialog
import java.util.Timer
import java.util.TimerTask

class DismissDialogTimerTask internal constructor(private val confirmTripDialog: Dialog, private val timer: Timer) : TimerTask() {
    override fun run() {
        confirmTripDialog.dismiss()
        timer.cancel()
    }
}

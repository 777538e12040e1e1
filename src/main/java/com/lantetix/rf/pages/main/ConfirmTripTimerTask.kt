package com.lantetix.rf.pages.main

import android.app.Dialog
import java.util.TimerTask

/** Helper Class for auto-dismiss of the confirm trip dialog */
internal class ConfirmTripTimerTask(private val confirmTripDialog: Dialog,
                                    private val timer: java.util.Timer) : TimerTask(){
    /**
     * Cancelling the timer after dismissing lets its thread end, so this runs once.
     */
    override fun run() {
        confirmTripDialog.dismiss()
        timer.cancel()
    }
}

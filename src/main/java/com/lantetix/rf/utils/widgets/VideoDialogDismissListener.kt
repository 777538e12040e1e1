/*
 * Single-method callback for reporting that a video dialog was dismissed.
 */
package com.lantetix.rf.utils.widgets

interface VideoDialogDismissListener {
    fun onVideoDialogDismissed()
}

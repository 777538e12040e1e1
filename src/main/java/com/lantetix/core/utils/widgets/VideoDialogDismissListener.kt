/*
 * Callback interface that VideoDialogFragment calls after its dialog is dismissed.
 */
package com.lantetix.core.utils.widgets

interface VideoDialogDismissListener {
    fun onVideoDialogDismissed()
}

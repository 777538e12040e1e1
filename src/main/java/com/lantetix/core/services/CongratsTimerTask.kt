/*
 * Opens the congratulations screen when the timer fires, first switching from the timer's thread
 * to the UI thread.
 */
package com.lantetix.core.services

import android.content.Context
import android.content.Intent

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.lantetix.core.congrats.CongratsActivity

import java.util.TimerTask

class CongratsTimerTask(private val context: Context) : TimerTask() {

    override fun run() {
        ThreadUtils.runOnUiThread {
            val i = Intent(context, CongratsActivity::class.java)
            // Needed because the activity is started from a plain Context, which has no task of
            // its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }
    }

}

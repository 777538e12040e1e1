/*
 * Contract for a message that can show itself either as a dialog made from a context and style, or
 * as a notification built from a builder the caller supplies, and that reports a type string.
 */
package com.lantetix.rf.apis.interfaces

import android.app.Notification
import android.content.Context
import android.content.DialogInterface

import androidx.core.app.NotificationCompat

interface MessageQueueDisplayable {
    fun getType(): String

    fun createDialog(context: Context, style:Int): DialogInterface

    fun createNotification(builder: NotificationCompat.Builder): Notification
}

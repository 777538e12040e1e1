/*
 * Declares an IntentService that runs on a worker thread named RFAuto_Service; its private helper
 * sets up a RemoteInput builder under the key "key" and a NotificationCompat builder extended with
 * a CarExtender unread conversation.
 */
package com.lantetix.rf.services

import android.app.IntentService
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

import com.lantetix.core.entities.user.RFUser

/**
 * IntentService and its onHandleIntent are deprecated in the Android SDK, so these warnings are
 * silenced for the class.
 */
@Suppress("DEPRECATION")
class RFAutoService: IntentService("RFAuto_Service") {

    private fun remoteInput() {
        val remoteInput = RemoteInput.Builder("key")
            .setLabel("Do you want to flag")
        val conversation = NotificationCompat.Builder(baseContext, "")
            .extend(
                NotificationCompat.CarExtender()
                    .setUnreadConversation(
                        NotificationCompat.CarExtender.UnreadConversation.Builder("asdf").build()
                    )
            )
    }

    private fun onFlag(user: RFUser) {

    }

    @Deprecated("Deprecated in Java")
    override fun onHandleIntent(intent: Intent?) {
    }

}

/*
 * Holds notification text and an optional related user, and turns them into either an in-app
 * RxDialog.Builder or a system NotificationCompat.Builder. The dialog path sets the title and
 * message only when they are present. The system path substitutes fallbacks for missing values and
 * chooses the small icon from RFConstant.REGION.
 */
package com.lantetix.rf.entities.messages

import android.content.Context
import android.view.View
import androidx.core.app.NotificationCompat
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

/**
 * Custom Notification.
 */
class RFNotification {
    private var notifyOnly = true
    private var title: String?=null
    private var message: String?=null
    private var relatedUser: RFUser?=null

    fun setView(view: View) : RFNotification {
        return this
    }

    fun setTitle() : RFNotification {
        return this
    }

    fun toDialogBuilder(from: Context, theme: Int) : RxDialog.Builder {
        val builder = RxDialog.Builder(from, theme)
        title?.let {
            builder.setTitle(it)
        }
        message?.let {
            builder.setMessage(it)
        }
        return builder
    }

    fun toNotificationCompatBuilder(from: Context, channelId: String) : NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(from, channelId)
        if(relatedUser?.profilePicture != null) {
            builder.setLargeIcon(relatedUser?.profilePicture)
        }
        // A missing title or message is replaced with a fallback, so the builder always receives
        // non-null text.
        builder.setContentTitle(title ?: DEFAULT_TITLE)
                .setContentText(message ?: "").setSmallIcon(getSmallIcon())
        return builder
    }

    private fun getSmallIcon(): Int {
        // Each known region code maps to its own drawable; any other value uses the
        // peach_pass_notification drawable.
        return when(RFConstant.REGION) {
            "va" -> {
                R.drawable.va_notification
            }
            "camtc" -> {
                R.drawable.camtc_notification
            }
            "ut" -> {
                R.drawable.ut_notification
            }
            "wawsdot" -> {
                R.drawable.wawsdot_notification
            }
            else -> {
                R.drawable.peach_pass_notification
            }
        }
    }

    companion object {
        private const val DEFAULT_TITLE = ""
    }
}

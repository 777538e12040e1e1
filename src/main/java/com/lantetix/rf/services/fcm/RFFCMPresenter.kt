/*
 * Turns incoming pushes into local notifications and keeps the push token bound to the signed-in
 * user. onCreate registers the notification channel before any callback runs. Each message then
 * goes from onMessageReceived to handlePush, which resolves the title and body. It passes them to
 * sendNotification, which builds the notification with the user's sound and vibration settings and
 * a region-specific icon. The notification is posted under an ID taken from the shared `count`
 * field, and only if notification permission allows it.
 */
package com.lantetix.rf.services.fcm

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

/**
 * Receives pushes and turns each one into a notification on "lanteTix_fcm_channel", which onCreate
 * creates before any message is handled.
 */
class RFFCMPresenter : FirebaseMessagingService() {

    companion object {
        private const val TAG = "RFFCMPresenter"
    }

    /**
     * Used only to create the channel; sendNotification gets its own NotificationManagerCompat to
     * post.
     */
    private val manager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(this) }
    /**
     * Notification ID for the next post, incremented after each one so posts stack rather than
     * replace each other. A new service instance restarts at 96, so its posts can replace older
     * ones that are still shown with the same IDs.
     */
    private var count = 96

    override fun onCreate() {
        super.onCreate()
        // On Android 8+ a notification posted to a channel that does not exist is not shown, so
        // the channel is created before any message can arrive.
        createNotificationChannel()
    }

    override fun onNewToken(token: String) {
        RFLog.d(TAG, "onNewToken($token)")
        val userId = RFUserProvider.currentUser().userId
        // The token is sent only when a user with a non-blank ID is signed in; otherwise it is
        // only logged.
        if (userId.isNotBlank()) {
            RFJISPresenter.boundFCMToken(baseContext, userId, token)
        }
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        if (msg.notification?.title == null) {
            msg.data["pinpoint.notification.title"]
        } else {
            msg.notification?.title
        }
        if (msg.notification?.body == null) {
            msg.data["pinpoint.notification.body"]
        } else {
            msg.notification?.body
        }

        handlePush(msg)
    }

    override fun onMessageSent(msg: String) {
        super.onMessageSent(msg)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onSendError(msgId: String, error: Exception) {
        super.onSendError(msgId, error)
    }

    private fun handlePush(msg: RemoteMessage) {
        // Falls back to an empty map so the key lookups below simply yield null.
        val data = msg.data ?: emptyMap()
        // Title and body come from the notification payload first, then from the pinpoint data
        // keys. A data-only push with neither still shows "LanteTix" and a single-space body.
        val title = msg.notification?.title ?: data["pinpoint.notification.title"] ?: "LanteTix"
        val body = msg.notification?.body ?: data["pinpoint.notification.body"] ?: " "
        val silentPush = data["pinpoint.notification.silentPush"]?.toIntOrNull()
        val openApp = data["pinpoint.openApp"]?.toBoolean()
        val rawDataKeys = data.keys

        // Only the resolved title and body reach the notification; the other values read above are
        // not passed on.
        sendNotification(title, body)
    }

    private fun sendNotification(title: String, body: String) {
        val context = this
        // With SINGLE_TOP, if MainActivity is already on top, that instance receives the intent
        // instead of a new one being started.
        val intent = Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Every notification uses request code 92 with the same intent, so they share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes. Android 12+ requires an explicit
        // mutability flag, hence FLAG_IMMUTABLE there.
        val pendingIntent = PendingIntent.getActivity(
            context,
            92,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val builder = NotificationCompat.Builder(context, "lanteTix_fcm_channel")
        // On Android 8+ the channel's settings decide sound and vibration, so these builder calls
        // only take effect on older versions.
        if (RFConstant.attributes.ringtoneNotify) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        }
        if (RFConstant.attributes.vibrateNotify) {
            // The pattern waits 1000 ms, then vibrates for 1000 ms.
            builder.setVibrate(longArrayOf(1000, 1000))
        }
        builder
            .setChannelId("lanteTix_fcm_channel")
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // From Android 13 on, posting needs the runtime permission; without it the method returns
        // before `count` is incremented.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Post-increment: the first notification gets ID 96, the next 97.
        NotificationManagerCompat.from(context).notify(count++, builder.build())
    }

    @DrawableRes
    private fun getNotificationIcon(): Int {
        // Any region other than the four listed, including an empty one, gets the peach_pass icon.
        return when (RFConstant.REGION) {
            "ut" -> R.drawable.ut_notification
            "va" -> R.drawable.va_notification
            "camtc" -> R.drawable.camtc_notification
            "wawsdot" -> R.drawable.wawsdot_notification
            else -> R.drawable.peach_pass_notification
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only on Android 8 (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "lanteTix_fcm_channel",
                RFConstant.SERVICE_NAME + "_fcm",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns null when ActivityManager is unavailable or RFServicePresenter.get() is null.
     * Otherwise returns true only if a running process named like this package has foreground
     * importance.
     */
    private fun isAppInForeground(): Boolean? {
        val activityManager = ContextCompat.getSystemService(this, ActivityManager::class.java) ?: return null
        if (RFServicePresenter.get() == null) {
            return null
        }

        return activityManager.runningAppProcesses.firstOrNull {
            it.processName == packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } != null
    }
}

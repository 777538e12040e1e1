/*
 * Schedules, cancels and shows a single reminder notification about a pending offline trip.
 * scheduleNotification sets an exact wake-up alarm whose broadcast targets this same receiver, so
 * the system later calls onReceive, which creates the channel and posts the notification.
 * Scheduling and cancelling build identical PendingIntents from the same request code and
 * component, which is how cancel finds the alarm that schedule set. Every posted notification
 * reuses one fixed id, so a new one replaces the last.
 */
package com.lantetix.rf.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.utils.RFConstant

import java.util.Calendar

class RFNotificationScheduler : BroadcastReceiver() {

    companion object {

        private const val NOTIFICATION_CHANNEL_ID = "lanteTix_channel_prior"
        /**
         * Fixed id: posting again replaces the visible notification instead of adding a second
         * one.
         */
        private const val NOTIFICATION_ID = 12345
        /**
         * Must match between scheduleNotification and cancelScheduledNotification, or cancel would
         * target a different PendingIntent and leave the alarm armed.
         */
        private const val ALARM_REQUEST_CODE = 0
        private const val TAG = "RFNotificationScheduler"

    }

    // Small icon chosen once per region
    private val appIcon: Int =
        when (RFConstant.REGION) {
            "va" -> R.drawable.va_notification
            "wawsdot" -> R.drawable.wawsdot_notification
            "camtc" -> R.drawable.camtc_notification
            else -> R.drawable.peach_pass_notification
        }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context is ignored, so nothing is shown.
        context?.let {
            Log.d(TAG, "onReceive")
            showNotification(it)
        }
    }

    fun scheduleNotification(context: Context) {
        val offlineTripExpiryLimit = RFPreferenceProvider.loadOfflineTripExpiryLimit(context)

        RFLog.d(TAG, "offlineTripExpiryLimit: $offlineTripExpiryLimit hrs")

        Log.d(TAG, "offlineTripExpiryLimit: $offlineTripExpiryLimit")
        Log.d(TAG, "scheduleNotification")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Explicit intent to this receiver, so the alarm's broadcast arrives at onReceive.
        val intent = Intent(context, RFNotificationScheduler::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST_CODE,
            intent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )

        val calendar = Calendar.getInstance()
        // Fires one hour before the limit, counted from now: a limit of 24 gives now plus 23
        // hours; a limit of 1 gives now, and 0 or less gives a past time, which the alarm delivers
        // at once.
        calendar.add(Calendar.HOUR_OF_DAY, (offlineTripExpiryLimit - 1))

        Log.d(TAG, "current time : ${System.currentTimeMillis()}ms")
        Log.d(TAG, "calender in : ${calendar.timeInMillis}ms")
        // RTC_WAKEUP uses wall-clock time and wakes the device; setting an alarm with an equal
        // PendingIntent replaces any earlier one, so repeated calls leave one alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }

    fun cancelScheduledNotification(context: Context) {
        Log.d(TAG, "cancelScheduledNotification")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, RFNotificationScheduler::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST_CODE,
            intent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Cancels by PendingIntent equality, so this matches the alarm set in
        // scheduleNotification.
        alarmManager.cancel(pendingIntent)
    }

    private fun showNotification(context: Context) {
        Log.d(TAG, "showNotification..")
        // On API 26 and above a notification posted to a channel that does not exist is not shown,
        // so the channel is ensured first.
        createNotificationChannel(context)
        val fullScreenIntent = Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Tapping opens MainActivity with SINGLE_TOP, reusing an existing instance at the top of
        // the stack rather than stacking another.
        val fullScreenPendingIntent =
            PendingIntent.getActivity(context.applicationContext, 0, Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            ), if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(RFConstant.APP_NAME)
            .setContentText(RFConstant.LANG.getText("offline_trip_close_pending_body"))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(appIcon)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setAutoCancel(true)
            .build()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel(context: Context) {
        Log.d(TAG, "createNotificationChannel..")
        // Channels exist only from API 26; creating one with an id that already exists does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name", importance).apply {
                    description = "Channel Description"
                }

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}

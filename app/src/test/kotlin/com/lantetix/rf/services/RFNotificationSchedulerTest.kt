/*
 * Follows the offline trip reminder from scheduling through firing to cancelling.
 * scheduleNotification sets an alarm. Sending the alarm's pending intent posts notification 12345
 * with the pending-close text. cancelScheduledNotification then leaves no alarm scheduled.
 */
package com.lantetix.rf.services

import android.app.AlarmManager
import android.app.NotificationManager
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class RFNotificationSchedulerTest {

    @Test
    fun theOfflineTripReminderIsDueAnHourBeforeTheLimitAndIsShownWhenItFires() {
        val app = RuntimeEnvironment.getApplication()
        AppDriver.grantPermissions()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The time is taken before the call, so the measured delay in hours can be compared with a
        // 0.01 h tolerance.
        val before = System.currentTimeMillis()
        RFNotificationScheduler().scheduleNotification(app)
        val alarm = alarms.nextScheduledAlarm
        assertNotNull(alarm)
        // default limit 17 h: the reminder is due after 16 h
        assertEquals(16.0, (alarm!!.triggerAtMs - before) / 3_600_000.0, 0.01)

        // Sending the operation does what the alarm manager does when the alarm is due, and idling
        // the looper lets the notification be posted.
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(12345)
        assertNotNull(notification)
        assertEquals(RFConstant.LANG.getText("offline_trip_close_pending_body"),
            notification.extras.getCharSequence("android.text").toString())

        RFNotificationScheduler().cancelScheduledNotification(app)
        assertNull(alarms.nextScheduledAlarm)
    }
}

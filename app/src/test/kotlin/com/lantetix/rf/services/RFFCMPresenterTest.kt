/*
 * Checks two paths of the app's push handling. Incoming messages become posted notifications, and
 * a new push token reaches the back end for the signed-in user. JobWorkShadow keeps the work
 * enqueued for job services so that ServiceDriver.runJobs can hand it to the service. The After
 * step destroys the started services so that each test starts from a new app.
 */
package com.lantetix.rf.services

import android.app.NotificationManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [JobWorkShadow::class])
class RFFCMPresenterTest {

    @After
    fun stopServices() = ServiceDriver.stopServices()

    @Test
    fun pushMessagesAreShownAsNotifications() {
        val app = RuntimeEnvironment.getApplication()
        AppDriver.grantPermissions()
        val push = FirebaseMessaging.getInstance()
        // This message carries its title and body only in the data map, under the pinpoint keys.
        push.deliver(app, RemoteMessage(mapOf("pinpoint.notification.title" to "Carpool week",
            "pinpoint.notification.body" to "Double rewards until Friday"), null))
        // This one has an empty data map and a notification payload, so both forms are checked to
        // produce a notification.
        push.deliver(app, RemoteMessage(mapOf(), RemoteMessage.Notification("Trip reward", "Your reward was granted")))
        // Delivered messages are handled by started services, which run only when the test runs
        // them.
        AppDriver.runStartedServices()

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getCharSequence("android.title").toString() to it.extras.getCharSequence("android.text").toString() }
        assertEquals(listOf("Carpool week" to "Double rewards until Friday", "Trip reward" to "Your reward was granted"), shown)
    }

    @Test
    fun aNewPushTokenIsBoundToTheSignedInUser() {
        val userId = SignedInService.start()
        val app = RuntimeEnvironment.getApplication()
        FirebaseMessaging.getInstance().deliverToken(app)
        AppDriver.runStartedServices()
        // Any job work enqueued while the token was handled runs here, each item handed to a newly
        // created job service.
        ServiceDriver.runJobs()
        val token = FirebaseMessaging.getInstance().token.result
        // The back end is updated asynchronously, so the test waits until the token stored under
        // the user id equals the instance's current token.
        assertTrue(ServiceDriver.await { TestBackend.server.state.fcmTokens[userId]?.get("fcm_token")?.asString == token })
        assertEquals(true, TestBackend.server.state.fcmTokens[userId]!!.get("active").asBoolean)
    }
}

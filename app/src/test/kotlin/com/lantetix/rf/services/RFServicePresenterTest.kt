/*
 * Tests the app's foreground service once a user is signed in. It checks that the service starts
 * and relays core location updates, and that it writes live trip positions to the "RFLiveTrip"
 * collection and deletes them when the trip ends. It also checks that the service speaks and
 * notifies on core events, and that it stops on close. SignedInService signs in either on the page
 * or as a returning user. ServiceDriver reaches core and service fields by reflection to fire
 * events directly. The After step destroys started services, since the app keeps its service in a
 * static field.
 */
package com.lantetix.rf.services

import android.app.NotificationManager
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.GeoPoint
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.AppDriver
import com.lantetix.core.LanteTix
import com.lantetix.core.TripDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Collections

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RFServicePresenterTest {

    @After
    fun stopServices() = ServiceDriver.stopServices()

    @Test
    fun theServiceRunsOnceTheAppSignsInAndFeedsItsLocationsToTheCore() {
        SignedInService.signInOnThePage()
        // AppDriver records each created service by class, and the static get() must return that
        // same instance.
        val service = AppDriver.services[RFServicePresenter::class.java]
        assertNotNull(service)
        assertTrue(RFServicePresenter.get() === service)
        assertNotNull(shadowOf(service).lastForegroundNotification)

        val events = Collections.synchronizedList(ArrayList<EmitableEvent>())
        // signInOnThePage has already waited until the service listens to its interactor, so the
        // pushed location is seen.
        val subscription = RFServicePresenter.get()!!.toSubscribe().subscribe { events += it }
        AppDriver.pushLocation()
        assertTrue(ServiceDriver.await { events.any { it.type == EventTypes.LOCATION_UPDATED } })
        val location = events.first { it.type == EventTypes.LOCATION_UPDATED }.value as RFLocation
        assertEquals(AppDriver.LATITUDE, location.latitude, 1e-6)
        subscription.dispose()
    }

    @Test
    fun theLiveTripIsKeptInTheDocumentStoreUntilTheTripEnds() {
        SignedInService.start()
        val trip = FirebaseFirestore.getInstance().collection("RFLiveTrip").document("T-live-1")
        // The hook takes a trip id, a position, three floats and an occupant count. The stored
        // document holds the position as a GeoPoint, the count as a Long under "occupants" and the
        // third float as "cumdistance".
        ServiceDriver.liveTripUpdater()("T-live-1", AppDriver.LATITUDE, AppDriver.LONGITUDE, 90f, 12.5f, 350f, 2)
        // Writes to the document store are asynchronous, so the test waits for the document to
        // exist.
        assertTrue(ServiceDriver.await { trip.get().result.exists() })
        val stored = trip.get().result
        assertEquals(GeoPoint(AppDriver.LATITUDE, AppDriver.LONGITUDE), stored.get("current_location"))
        assertEquals(2L, stored.get("occupants"))
        assertEquals(350.0, stored.get("cumdistance"))

        ServiceDriver.liveTripConcluder()("T-live-1")
        assertTrue(ServiceDriver.await { !trip.get().result.exists() })
    }

    @Test
    fun aTripThatStopsMovingIsSpokenAndNotifiedAndTheNotificationOpensTheMainScreen() {
        SignedInService.start()
        val app = RuntimeEnvironment.getApplication()
        // Voice prompts are turned on and the speech engine reports a successful init before the
        // event is sent.
        RFConstant.attributes.voicePrompt = true
        ServiceDriver.speechEngineReady()
        // Every core listener, the service's among them, is told that the trip stopped moving.
        ServiceDriver.coreEvents().forEach { it.tripNotMoving() }
        val text = RFConstant.LANG.getText("frag_main_list_not_moving")
        assertTrue(ServiceDriver.await { ServiceDriver.spoken().contains(text) })

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The reminder is posted under tag "notifyReverify" with id 4, and its text equals the
        // spoken prompt.
        assertTrue(ServiceDriver.await { manager.getNotification("notifyReverify", 4) != null })
        val notification = manager.getNotification("notifyReverify", 4)
        assertEquals(text, notification.extras.getCharSequence("android.text").toString())

        // Sending the content intent is what a tap on the notification does, and it must start
        // MainActivity.
        notification.contentIntent.send()
        AppDriver.runStartedServices()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        // five minutes later, the main screen still not showing: the trip is closed automatically
        com.lantetix.core.utils.RFConstant.isPolygonExited = true
        // The service's anonymous TimerTask is built by reflection and run at once, without
        // waiting five minutes.
        ServiceDriver.notMovingTimerTask(AppDriver.services[RFServicePresenter::class.java]!!).run()
        assertTrue(com.lantetix.core.utils.RFConstant.autoCloseTrip)
        // The closing path resets the exit flag that was set just above.
        assertTrue(ServiceDriver.await { !com.lantetix.core.utils.RFConstant.isPolygonExited })
    }

    @Test
    fun aTripWithRidersToAuditOutOfRangeOfEveryRewardAsksToVerifyAgainWhileTheMainScreenIsHidden() {
        // With audit code 2, the started trip has audit candidates, as the next assertion checks.
        TestBackend.server.state.auditCode = 2
        SignedInService.start()
        TripDriver.startTrip(SignedInService.screen as AppCompatActivity)
        assertTrue(LanteTix.get().auditCandidates.isNotEmpty())

        // An empty reward list means the trip is out of range of every reward, and it leads to
        // notification 49 under the same tag.
        ServiceDriver.coreEvents().forEach { it.incentiveInRange(emptyList()) }
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertTrue(ServiceDriver.await { manager.getNotification("notifyReverify", 49) != null })
        TripDriver.forgetTrip()
    }

    @Test
    fun theServiceStopsWhenItIsClosed() {
        SignedInService.start()
        val service = AppDriver.services[RFServicePresenter::class.java]!!
        // close() makes the service stop itself. Calling onDestroy, as the system then would,
        // clears the instance that get() returns.
        RFServicePresenter.close()
        assertTrue(shadowOf(service).isStoppedBySelf)
        service.onDestroy()
        assertNull(RFServicePresenter.get())
    }
}

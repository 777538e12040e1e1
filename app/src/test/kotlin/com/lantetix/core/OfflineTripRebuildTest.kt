/*
 * Tests that a trip started while the device is offline survives a simulated restart of the app's
 * process. Each test signs in through TripDriver and starts a trip, mostly with
 * ClaimDriver.networkDown in effect. signInAgain then drops the trip and session state held in
 * memory and signs in again, and the rebuilt trip is read from RFTripProvider. The network state
 * at that second sign-in decides the path: with the back end reachable, the trip is checked with
 * check_trip_status; with it unreachable, the trip is rebuilt from its files alone. endProcess
 * runs after each test to bring the network back and close LanteTix.
 */
package com.lantetix.core

import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A trip started while offline, rebuilt from its files when the user signs in to LanteTix again. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineTripRebuildTest {
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun endProcess() = ClaimDriver.endProcess()

    /** The app started again and its sign-in made again, as the app signs in a returning user. */
    private fun signInAgain() {
        // restart must come first: it clears the trip in memory while its files stay, so the
        // sign-in has to rebuild the trip.
        ClaimDriver.restart()
        TripDriver.await<Boolean> { LanteTix.get().signInAccount(TripDriver.userId, it) }
    }

    @Test
    fun aTripStartedOfflineIsRebuiltWhenTheUserSignsInAgain() {
        val screen = TripDriver.signedIn()
        ClaimDriver.networkDown()
        val trip = TripDriver.startTrip(screen, LanteTixDriver.fix(LanteTixDriver.START_LATITUDE))
        // A trip started offline gets an id starting with "temp"; the id is the failure message.
        assertTrue(trip.tripId, trip.tripId.startsWith("temp"))
        ClaimDriver.networkUp()
        signInAgain()
        assertTrue(TripDriver.waitUntil { RFTripProvider.currentTrip() != null })
        val rebuilt = RFTripProvider.currentTrip()!!
        // The rebuild asked the back end about the trip, with this user as owner.
        assertEquals(TripDriver.userId, state.received("check_trip_status").last().body.asJsonObject["owner_id"].asString)
        assertEquals(trip.tripId, rebuilt.tripId)
        assertEquals(LanteTixDriver.START_LATITUDE, rebuilt.startLocation!!.latitude, 1e-9)
        assertEquals(2, LanteTix.get().currentOccupancy())
        assertEquals(EventTypes.TRIP_ON_GOING, LanteTix.get().tripStatus)
        // The back end holds no trip for the user. The rebuilt trip, with its temp id, exists only
        // on the device.
        assertTrue(state.trips.values.none { it["owner_id"].asString == TripDriver.userId })
    }

    @Test
    fun aRewardGrantedOfflineIsRebuiltWithTheTrip() {
        val screen = TripDriver.signedIn()
        ClaimDriver.networkDown()
        val trip = TripDriver.startTrip(screen, LanteTixDriver.fix(LanteTixDriver.START_LATITUDE))
        LanteTixDriver.driveThroughTriggerZone()
        // The reward is granted during the offline drive, before the restart.
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        ClaimDriver.networkUp()
        signInAgain()
        assertTrue(TripDriver.waitUntil { RFTripProvider.currentTrip() != null })
        assertEquals(trip.tripId, RFTripProvider.currentTrip()!!.tripId)
        // After the rebuild the granted reward comes back with the trip.
        assertTrue(TripDriver.waitUntil(10) { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        assertEquals(listOf("reward_i85_hov"), LanteTix.get().getIncentiveGranted().map { it.id })
        // restart set isPolygonExited to false, so a true value here was set again during the
        // rebuild.
        assertTrue(RFConstant.isPolygonExited)
        assertTrue(LanteTixDriver.await<Boolean> { LanteTix.get().terminateTrip(LanteTixDriver.fix(LanteTixDriver.TRIGGER_LATITUDES.last()), it) })
        val close = ClaimDriver.received("closetrip", trip.tripId).last()
        // Closing with the network up sends the reward granted offline as a pending reward.
        assertEquals(listOf("offer_i85_hov2"), close.getAsJsonArray("pending_rewards").map { it.asJsonObject["offer_id"].asString })
    }

    @Test
    fun signingInWhileTheBackEndIsOutOfReachRebuildsTheTripFromItsFiles() {
        val screen = TripDriver.signedIn()
        ClaimDriver.networkDown()
        val trip = TripDriver.startTrip(screen, LanteTixDriver.fix(LanteTixDriver.START_LATITUDE))
        // The network is still down at this sign-in, so every trip route fails and the trip can
        // only come from its files.
        signInAgain()
        assertTrue(TripDriver.waitUntil { RFTripProvider.currentTrip() != null })
        assertEquals(trip.tripId, RFTripProvider.currentTrip()!!.tripId)
        assertEquals(2, LanteTix.get().currentOccupancy())
    }

    @Test
    fun aTripTheBackEndClosedOnItsOwnIsNotRebuiltAndItsMarkerIsDropped() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen, LanteTixDriver.fix(LanteTixDriver.START_LATITUDE))
        // Starting the trip writes a .created marker named by the trip id under rf_offline.
        val marker = File(app.filesDir, "rf_offline/${trip.tripId}.created")
        assertTrue(marker.exists())
        // Closes the trip on the back end with auto_close, bypassing the app.
        state.post("closetrip", com.google.gson.JsonParser.parseString("""{"trip_id":"${trip.tripId}","auto_close":true}"""), emptyMap())
        signInAgain()
        // After the sign-in the marker is deleted, no trip is current, and getTripAutoClosed
        // reports the trip's id.
        assertTrue(TripDriver.waitUntil(10) { !marker.exists() })
        assertNull(RFTripProvider.currentTrip())
        assertEquals(trip.tripId, RFTripProvider.getTripAutoClosed())
    }
}

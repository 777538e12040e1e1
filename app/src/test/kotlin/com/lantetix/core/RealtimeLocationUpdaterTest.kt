/*
 * Covers the live position of a trip, which reaches its consumers only while the shared
 * `enableTripLiveUpdate` setting is on. The first test signs a user in to a server-held trip and
 * turns the setting on. It then checks that a fix sent through `updateLocation` lands in the
 * trip's `RFLiveTrip` document and that terminating the trip deletes that document. The second
 * test attaches callback pairs through `attachRealtimeLocationUpdater` and records what each
 * receives, to show when fixes are passed on and which attachment gets them.
 */
package com.lantetix.core

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.GeoPoint
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.services.ServiceDriver
import com.lantetix.rf.services.SignedInService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.util.Collections

/** The live position of a trip, through the updater and concluder the app attaches to LanteTix. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RealtimeLocationUpdaterTest {

    @After
    fun endProcess() {
        // The setting lives in shared config, and both tests switch it on, so it is turned off
        // here or the next test would start with live updates enabled.
        RFConstant.APP_CONFIG.enableTripLiveUpdate = false
        ServiceDriver.stopServices()
        ClaimDriver.endProcess()
    }

    /**
     * Sends one fix at `latitude` and blocks until `updateLocation` answers, so the checks that
     * follow see that fix's effects.
     */
    private fun drive(latitude: Double) =
        LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(LanteTixDriver.fix(latitude), it) }

    @Test
    fun theAppsServiceKeepsTheLiveTripInTheDocumentStoreUntilTheTripEnds() {
        val user = SignedInService.start("4045550211")
        val tripId = LanteTixDriver.serverTrip(user, 2)
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        // The trip has to be recovered by the sign-in before live updates are switched on and the
        // first fix is sent.
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().isTripExist() })
        RFConstant.APP_CONFIG.enableTripLiveUpdate = true // the region's live tracking setting
        val live = FirebaseFirestore.getInstance().collection("RFLiveTrip").document(tripId)
        val latitude = LanteTixDriver.START_LATITUDE + 0.002
        drive(latitude)
        // The document write happens away from the test thread, so the test polls until the
        // document exists before reading it.
        assertTrue(LanteTixDriver.waitFor { live.get().result.exists() })
        val stored = live.get().result
        assertEquals(GeoPoint(latitude, LanteTixDriver.ZONE_LONGITUDE), stored.get("current_location"))
        // The occupant count is the 2 that the server trip was created with.
        assertEquals(2L, stored.get("occupants"))
        assertEquals(20.0, (stored.get("speed") as Number).toDouble(), 1e-6)

        assertTrue(LanteTixDriver.await<Boolean> { LanteTix.get().terminateTrip(LanteTixDriver.fix(latitude), it) })
        // Ending the trip removes the live document rather than leaving its last position behind.
        assertTrue(LanteTixDriver.waitFor { !live.get().result.exists() })
    }

    @Test
    fun fixesReachTheUpdaterOnlyWithLiveUpdatesOnAndALaterAttachReplacesTheEarlier() {
        val tripId = ClaimDriver.recoveredTrip("4045550212", riders = 2)
        val first = Collections.synchronizedList(ArrayList<String>())
        val second = Collections.synchronizedList(ArrayList<String>())
        LanteTix.get().attachRealtimeLocationUpdater({ id, lat, _, _, _, _, occupancy -> first += "$id $lat $occupancy" }, { first += "end $it" })
        drive(33.776)
        // The fix at 33.776 was sent while the setting was off, and it is dropped, not held back
        // for later.
        assertTrue(first.isEmpty())

        RFConstant.APP_CONFIG.enableTripLiveUpdate = true
        drive(33.777)
        assertEquals(listOf("$tripId 33.777 2"), first.toList())

        LanteTix.get().attachRealtimeLocationUpdater({ id, lat, _, _, _, _, occupancy -> second += "$id $lat $occupancy" }, { second += "end $it" })
        drive(33.778)
        assertTrue(LanteTixDriver.await<Boolean> { LanteTix.get().terminateTrip(LanteTixDriver.fix(33.778), it) })
        // The earlier callbacks got nothing more after the second attach, so attaching replaces
        // the updater instead of adding another.
        assertEquals(listOf("$tripId 33.777 2"), first.toList())
        // The end callback comes after the last fix and receives the trip id.
        assertEquals(listOf("$tripId 33.778 2", "end $tripId"), second.toList())
    }
}

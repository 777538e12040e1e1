package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineTripTest {

    @Test
    fun aTripStartedOfflineIsSubmittedWhenTheConnectivityTimerFiresAndClosedUnderTheBackEndsId() {
        MainDriver.networkConnected()
        val screen = MainDriver.launchSignedIn()
        val offline = File(RuntimeEnvironment.getApplication().filesDir, "rf_offline")

        // The back end cannot be reached when the trip starts: the app keeps it as an offline trip.
        TestBackend.server.state.failing += "createtrip"
        MainDriver.startTrip(screen)
        assertTrue(RFTripProvider.currentTrip()!!.tripId.startsWith("temp"))
        assertEquals(1, offline.listFiles { _, name -> name.endsWith(".created") }!!.size)
        assertTrue(TestBackend.server.state.trips.isEmpty())

        // Back in reach: the main screen's connectivity timer (every 60 s) submits it.
        TestBackend.server.state.failing -= "createtrip"
        assertTrue(MainDriver.waitUntil(130) { TestBackend.server.state.trips.isNotEmpty() })
        assertEquals(MainDriver.userId, TestBackend.server.state.trips.values.single()["owner_id"].asString)
        assertTrue(MainDriver.waitUntil(10) { offline.listFiles { _, name -> name.endsWith(".created") }.isNullOrEmpty() })

        // Ended from the main screen, the trip is closed under the back end's id.
        MainDriver.endTrip(screen)
        assertEquals(TestBackend.server.state.trips.keys.single(), TestBackend.server.state.received("closetrip").single().body.asJsonObject["trip_id"].asString)
    }
}

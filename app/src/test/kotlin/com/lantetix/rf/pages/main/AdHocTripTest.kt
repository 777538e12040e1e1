/*
 * Drives the device north through the seeded reward's trigger area with no trip running, and
 * expects the app to open a trip itself. The trip is read from the back end's stored trips, so the
 * checks are on what the app sent: its owner and the ad hoc flag. The main action must then read
 * End.
 */
package com.lantetix.rf.pages.main

import android.widget.TextView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdHocTripTest {

    @Test
    fun drivingIntoARewardZoneWithoutATripStartsAnAdHocTrip() {
        // Network up, so the trip the app creates reaches the back end.
        MainDriver.networkConnected()
        val screen = MainDriver.launchSignedIn()
        val action = screen.findViewById<TextView>(R.id.frag_main_action)

        // Into the reward's trigger area, heading north as its direction asks, farther than its entry distance.
        MainDriver.driveTo(MainDriver.TRIGGER_SOUTH - 0.0005, MainDriver.ROAD_LONGITUDE)
        // The first leg stops 0.0005° short of the trigger area (33.7945). The second ends 0.0005°
        // inside its north edge (33.8045), in 30 m steps so that more fixes fall inside the area.
        MainDriver.driveTo(MainDriver.TRIGGER_NORTH - 0.0005, MainDriver.ROAD_LONGITUDE, 30f)

        // The clock moves while waiting, so timers the app runs on its fixes can fire.
        assertTrue(MainDriver.waitUntil(30) { TestBackend.server.state.trips.isNotEmpty() })
        // single() requires exactly one trip.
        val trip = TestBackend.server.state.trips.values.single()
        assertEquals(MainDriver.userId, trip["owner_id"].asString)
        assertTrue(trip["isAdHocTrip"].asBoolean)
        // The wait's answer is ignored; the assertion after it reports the actual text if the
        // label never changed.
        MainDriver.waitUntil(10) { action.text.toString() == LANG.getText("frag_main_action_main_end") }
        assertEquals(LANG.getText("frag_main_action_main_end"), action.text.toString())
    }
}

package com.lantetix.rf.pages.main

import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripRecoveryTest {

    @Test
    fun aTripStillOpenOnTheBackEndIsRecoveredWhenTheUserSignsIn() {
        val screen = MainDriver.launchSignedIn {
            // The user's trip, started on another device and still open on the back end.
            TestBackend.server.state.post("createtrip", JsonObject().apply {
                addProperty("owner_id", MainDriver.userId); addProperty("region_code", "rf")
                addProperty("vehicle_id", MainDriver.VEHICLE_ID); addProperty("vehicle_plate", "GA_RFT1234")
                add("start_location", JsonArray().apply { add(AppDriver.LATITUDE); add(AppDriver.LONGITUDE) })
                addProperty("start_time_from_epoch", System.currentTimeMillis() - 600_000)
            }, mapOf())
        }
        val tripId = TestBackend.server.state.trips.keys.single()
        // Signing in recovers it: the main screen shows the trip under way, and no new trip is made.
        val action = screen.findViewById<TextView>(R.id.frag_main_action)
        assertEquals(LANG.getText("frag_main_action_main_end"), action.text.toString())
        assertEquals(listOf(tripId), TestBackend.server.state.trips.keys.toList())
    }
}

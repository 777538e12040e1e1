/*
 * Starts a trip from the main screen, ends it outside any reward through MainDriver.endTrip, and
 * checks that the back end received one closetrip for that trip. Afterwards the main action reads
 * Start again and the status view is shown.
 */
package com.lantetix.rf.pages.main

import android.view.View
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
class EndTripTest {

    @Test
    fun aTripEndedOutsideAnyRewardIsClosedOnTheBackEndAfterTheCancelWarning() {
        val screen = MainDriver.launchSignedIn()
        val action = screen.findViewById<TextView>(R.id.frag_main_action)
        action.performClick()
        MainDriver.idle(2000)
        assertTrue(MainDriver.tapInDialog(LANG.getText("start_trip_occupancy_confirmation_yes")))
        MainDriver.idle(6000)
        // single(): the start created exactly one trip on the back end.
        val tripId = TestBackend.server.state.trips.keys.single()
        assertEquals(LANG.getText("frag_main_action_main_end"), action.text.toString())
        // The ready prompt is answered if it shows; the result is not checked, so the test goes on
        // either way.
        MainDriver.tapInDialog(LANG.getText("frag_main_ready_carpool_confirmation_yes"))

        // endTrip taps the action, confirms the no-reward warning and idles six seconds.
        MainDriver.endTrip(screen)

        // Exactly one closetrip arrived, naming the trip that was started.
        assertEquals(tripId, TestBackend.server.state.received("closetrip").single().body.asJsonObject["trip_id"].asString)
        assertEquals(LANG.getText("frag_main_action_main_start"), action.text.toString())
        assertTrue(screen.findViewById<View>(R.id.frag_main_status).isShown)
    }
}

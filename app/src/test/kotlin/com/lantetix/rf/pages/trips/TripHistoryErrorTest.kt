/*
 * Checks how the trip history page behaves when its history request fails, and what happens on
 * retry. It signs in a user who has one recent granted trip and makes the back end fail the
 * "trip_history" route. It then opens the page through the side menu, clears the failure and taps
 * retry in the error dialog. The count taken first marks where this test's requests start in the
 * server's received list.
 */
package com.lantetix.rf.pages.trips

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.time.Instant

/** The trip history page when the back end is out of reach. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripHistoryErrorTest {

    @Test
    fun aFailedRequestShowsTheNetworkErrorAndRetryAsksForTheSameWindowAgain() {
        val screen = TripsDriver.launchSignedIn("4045550133")
        TripsDriver.keepTrip("T_recent", 3, granted = true)
        val state = TestBackend.server.state
        val before = state.received("trip_history").size
        // While the route is in the failing set, every history request gets an error, so the All
        // tab shows no rows.
        state.failing += "trip_history"

        TripsDriver.tapSideMenu(screen, LANG.getText("frag_side_menu_item_statistics"))
        TripsDriver.idle(3000)
        assertEquals(listOf<String>(), TripsDriver.rows<AllFragment>(screen))

        // Clearing the set before the tap lets the retried request succeed.
        state.failing.clear()
        TripsDriver.tapInDialog(LANG.getText("frag_main_list_err_network_retry"))
        TripsDriver.idle(2000)
        // The window moves back only on an answer: the retry asks again for the 56 days before now.
        val retried = state.received("trip_history")[before].body.asJsonObject
        // Rounds the time from each timestamp to now into whole days, so a start 56 days back
        // gives 56 and an end at now gives 0.
        fun daysAgo(key: String) = Math.round(Duration.between(Instant.parse(retried[key].asString), Instant.now()).toMinutes() / 1440.0)
        assertEquals(56L to 0L, daysAgo("start_time") to daysAgo("end_time"))
        // The trip kept 3 days back falls inside the retried window, so its transponder label is
        // the only row.
        assertEquals(listOf("·  TPT_recent"), TripsDriver.rows<AllFragment>(screen, R.id.tvTransponder))
    }
}

package com.lantetix.rf.pages.trips

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.pages.trips.granted.GrantedFragment
import com.lantetix.rf.pages.trips.notgranted.NotGrantedFragment
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.time.Instant

/** The date windows the trip history tabs ask the back end for, and how far back each tab goes. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripHistoryWindowsTest {

    /** The date windows (days before now of their older and newer ends) of the trip history requests after the first [skip]. */
    private fun windows(skip: Int): List<Pair<Long, Long>> = TestBackend.server.state.received("trip_history").drop(skip).map {
        val body = it.body.asJsonObject
        fun daysAgo(key: String) = Math.round(Duration.between(Instant.parse(body[key].asString), Instant.now()).toMinutes() / 1440.0)
        daysAgo("start_time") to daysAgo("end_time")
    }

    @Test
    fun theTabsAskFor56DayWindowsGoingBackUntilTheyHoldTwoTripsTheFilteredTabsForAtMostFourMoreWindows() {
        val screen = TripsDriver.launchSignedIn("4045550132")
        TripsDriver.keepTrip("T_recent", 3, granted = true)
        TripsDriver.keepTrip("T_old", 300, granted = true)
        val before = TestBackend.server.state.received("trip_history").size

        // All: the 56 days before now first, then each older window in turn until the second trip comes in.
        TripsDriver.tapSideMenu(screen, LANG.getText("frag_side_menu_item_statistics"))
        TripsDriver.idle(3000)
        val all = windows(before)
        assertEquals(56L to 0L, all.first())
        assertTrue(all.toString(), all.all { (older, newer) -> older - newer == 56L && newer % 56 == 0L })
        assertTrue(all.toString(), (0L..5L).all { 56 * (it + 1) to 56 * it in all })
        assertEquals(listOf("·  TPT_recent", "·  TPT_old"), TripsDriver.rows<AllFragment>(screen, R.id.tvTransponder))

        // Granted: the same windows, but its follow-ups run out before 300 days back.
        TripsDriver.tapTab(screen, LANG.getText("granted"))
        TripsDriver.idle(2000)
        val granted = windows(before + all.size)
        assertEquals(56L to 0L, granted.first())
        assertTrue(granted.toString(), granted.all { (older, newer) -> older - newer == 56L && older <= 280 })
        assertEquals(listOf("·  TPT_recent"), TripsDriver.rows<GrantedFragment>(screen, R.id.tvTransponder))

        // Not granted: nothing in any window, so the first window and three follow-ups, 224 days back.
        TripsDriver.tapTab(screen, LANG.getText("not-granted"))
        TripsDriver.idle(2000)
        val notGranted = windows(before + all.size + granted.size)
        assertEquals(listOf(56L to 0L, 112L to 56L, 168L to 112L, 224L to 168L), notGranted.sortedBy { it.second })
        assertEquals(listOf<String>(), TripsDriver.rows<NotGrantedFragment>(screen))
    }
}

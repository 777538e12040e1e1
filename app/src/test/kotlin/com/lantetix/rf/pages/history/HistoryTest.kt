/*
 * Stores a trip for the user, pushes the history page straight onto the main screen's router, and
 * checks both the back-end request and the list it fills. The recorded get_trips request must
 * carry the signed-in user's id. The adapter counts the stored trip plus one Load More row.
 */
package com.lantetix.rf.pages.history

import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.trips.TripsDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {

    @Test
    fun theHistoryPageListsTheUsersTripsWithALoadMoreRow() {
        val screen = TripsDriver.launchSignedIn("4045550113")
        TripsDriver.keepTrip("T_one", 3, granted = true)

        // No menu row opens this page: it is pushed on the main screen's router as the app pushes pages.
        (screen as com.lantetix.rf.apis.abstracts.RFActivity).router.push(HistoryFragment())
        // Two seconds let the page send get_trips and fill its list.
        TripsDriver.idle(2000)

        assertTrue(TripsDriver.top(screen) is HistoryFragment)
        // last() reads the most recent get_trips, the one made after the push.
        assertEquals(MainDriver.userId, TestBackend.server.state.received("get_trips").last().body.asJsonObject["user_id"].asString)
        val history = (TripsDriver.top(screen) as HistoryFragment).requireView().findViewById<RecyclerView>(R.id.frag_history_recycler)
        // Two items: the one stored trip plus the Load More row.
        assertEquals("one trip and the Load More row", 2, history.adapter!!.itemCount)
    }
}

package com.lantetix.rf.pages.trips

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.pages.trips.granted.GrantedFragment
import com.lantetix.rf.pages.trips.notgranted.NotGrantedFragment
import com.lantetix.rf.pages.trips.triphistory.TripHistoryFragment
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.time.Instant

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripHistoryTest {

    private fun listSize(screen: FragmentActivity, type: Class<*>): Int {
        val page = screen.supportFragmentManager.fragments.first { type.isInstance(it) }
        return page.requireView().findViewById<RecyclerView>(R.id.frag_history_recycler).adapter!!.itemCount
    }

    @Test
    fun theSideMenusStatisticsRowShowsTheTripsOfTheLastEightWeeksInAllGrantedAndNotGrantedTabs() {
        val screen = TripsDriver.launchSignedIn("4045550111")
        TripsDriver.keepTrip("T_new", 3, granted = true)
        TripsDriver.keepTrip("T_bad", 10, granted = false)
        TripsDriver.keepTrip("T_old", 70, granted = true)

        TripsDriver.tapSideMenu(screen, RFConstant.LANG.getText("frag_side_menu_item_statistics"))
        TripsDriver.idle(3000)

        assertTrue(TripsDriver.top(screen) is TripHistoryFragment)
        val texts = AppDriver.texts(screen)
        listOf("trip-history-title", "all-filter", "granted", "not-granted").forEach {
            assertTrue(texts.toString(), RFConstant.LANG.getText(it) in texts)
        }
        assertEquals(2, listSize(screen, AllFragment::class.java))
        val window = TestBackend.server.state.received("trip_history").first().body.asJsonObject
        assertEquals(MainDriver.userId, window["user_id"].asString)
        assertEquals(Duration.ofDays(56), Duration.between(Instant.parse(window["start_time"].asString), Instant.parse(window["end_time"].asString)))

        val tabs = screen.findViewById<android.view.View>(R.id.tabLayout)
        TripsDriver.tapText(screen, RFConstant.LANG.getText("granted"), within = tabs)
        TripsDriver.idle(2000)
        assertEquals(1, listSize(screen, GrantedFragment::class.java))
        TripsDriver.tapText(screen, RFConstant.LANG.getText("not-granted"), within = tabs)
        TripsDriver.idle(2000)
        assertEquals(1, listSize(screen, NotGrantedFragment::class.java))
    }
}

package com.lantetix.rf.pages.trips

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.pages.trips.triphistory.TripHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripHistoryActivityTest {

    @Test
    fun theTripHistoryActivityOpensOnTheTripHistoryWithTheUsersTrips() {
        val screen = TripsDriver.launchSignedIn("4045550112")
        TripsDriver.keepTrip("T_one", 3, granted = true)

        val activity = Robolectric.buildActivity(TripHistoryActivity::class.java, Intent(screen, TripHistoryActivity::class.java)).setup().get()
        TripsDriver.idle(2000)

        assertTrue(TripsDriver.top(activity) is TripHistoryFragment)
        val all = activity.supportFragmentManager.fragments.first { it is AllFragment }
        assertEquals(1, all.requireView().findViewById<RecyclerView>(R.id.frag_history_recycler).adapter!!.itemCount)
    }
}

/*
 * Opens the trip history page from the side menu for a user with one granted trip and one refused
 * trip. It checks the page title and the status label of every row in the All, Granted and
 * Not-granted tabs. Each tab is its own fragment under the page, so rows are read by that
 * fragment's type after the tab is tapped.
 */
package com.lantetix.rf.pages.trips

import android.widget.TextView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.pages.trips.granted.GrantedFragment
import com.lantetix.rf.pages.trips.notgranted.NotGrantedFragment
import com.lantetix.rf.pages.trips.triphistory.TripHistoryFragment
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The trip history page from the side menu: its All, Granted and Not-granted tabs. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripHistoryTest {

    @Test
    fun theTripsOnTheBackEndShowInTheAllTabAndTheGrantedAndNotGrantedTabsFilterThem() {
        val screen = TripsDriver.launchSignedIn("4045550131")
        TripsDriver.keepTrip("T_granted", 3, granted = true)
        // Both trips, 3 and 5 days back, fall within 56 days of now.
        TripsDriver.keepTrip("T_refused", 5, granted = false)

        TripsDriver.tapSideMenu(screen, LANG.getText("frag_side_menu_item_statistics"))
        TripsDriver.idle(2000)
        assertTrue(TripsDriver.top(screen) is TripHistoryFragment)
        assertEquals("Trip history", TripsDriver.top(screen)!!.requireView().findViewById<TextView>(R.id.cell_topbar_title).text.toString())
        // The newer granted trip is listed above the older refused one, and only the granted label
        // ends with " · ".
        assertEquals(listOf(LANG.getText("granted") + " · ", LANG.getText("not-granted")), TripsDriver.rows<AllFragment>(screen))

        TripsDriver.tapTab(screen, LANG.getText("granted"))
        // The Granted tab keeps only the trip whose reward was granted, and Not-granted keeps only
        // the refused one.
        assertEquals(listOf(LANG.getText("granted") + " · "), TripsDriver.rows<GrantedFragment>(screen))
        TripsDriver.tapTab(screen, LANG.getText("not-granted"))
        assertEquals(listOf(LANG.getText("not-granted")), TripsDriver.rows<NotGrantedFragment>(screen))
    }
}

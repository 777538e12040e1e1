/*
 * Checks the schedule mode spinner when one-time schedules are enabled. A new schedule opens in
 * the date-specified mode with no weekday rows. After switching to the spinner's first entry, the
 * Monday label appears.
 */
package com.lantetix.rf.pages.schedule.one

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.FragmentActivity
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.trips.TripsDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleModeTest {

    @Test
    fun withBothKindsOfScheduleTheModeSpinnerShowsTheModeAndSwitchesIt() {
        // schedule_one_time_enabled turns on the second kind of schedule, which makes the mode
        // spinner offer both modes.
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("schedule_one_time_enabled" to true)) as FragmentActivity
        PagesDriver.openSideMenuEntry(screen, "frag_side_menu_item_schedule")
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_list_add"))
        TripsDriver.idle(1000)
        val spinner = TripsDriver.top(screen)!!.requireView().findViewById<AppCompatSpinner>(R.id.cell_schedule_mode_spinner)
        assertEquals("Date Specified", spinner.selectedItem)
        // In date-specified mode no weekday label is drawn.
        assertFalse(LANG.getText("frag_schedule_adapter_mon") in AppDriver.texts(screen))

        // Index 0 is the mode that draws weekday rows, as the final assertion checks.
        spinner.setSelection(0)
        TripsDriver.idle(1000)

        assertTrue(LANG.getText("frag_schedule_adapter_mon") in AppDriver.texts(screen))
    }
}

/*
 * Walks the schedule list through viewing, editing and deleting. Two schedules are seeded before
 * launch, and the list is checked for their names and a geocoded address. "Office" is opened,
 * switched into edit mode, given one more day and saved; the test checks the single update
 * request. Back on the list, "Gym" is long-pressed and deleted through the confirm dialog. The
 * test then checks the delete request, the server state and the screen.
 */
package com.lantetix.rf.pages.schedule.list

import android.location.Address
import android.location.Geocoder
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.location_picker.LocationPickerFragment
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.schedule.one.ScheduleFragment
import com.lantetix.rf.pages.trips.TripsDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadow.api.Shadow
import java.util.Locale

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleListTest {


    @Test
    fun theListShowsTheUsersSchedulesOneIsEditedAndAnotherDeleted() {
        // The seeding lambda adds "Gym" with one day and "Office" with two, so the edited
        // schedule's day count can be checked below.
        val screen = TripsDriver.launchSignedIn("4045550122") {
            TripsDriver.keepSchedule("S_gym", "Gym", listOf("6"))
            TripsDriver.keepSchedule("S_office", "Office", listOf("1", "2"))
        }
        PagesDriver.openSideMenuEntry(screen, "frag_side_menu_item_schedule")
        TripsDriver.idle(1000)
        val texts = com.lantetix.rf.AppDriver.texts(screen)
        // The full text list is the failure message, so a failing run shows what was drawn.
        assertTrue(texts.toString(), "Gym" in texts && "Office" in texts && "North Ave NW, Atlanta, GA" in texts)

        TripsDriver.tapText(screen, "Office")
        TripsDriver.idle(1000)
        assertTrue(TripsDriver.top(screen) is ScheduleFragment)
        // Before Edit, a day's leave time is only shown: tapping it opens no time picker.
        PagesDriver.views(screen).first { it.id == R.id.cell_label_switch_value && it.isShown }.performClick()
        ShadowLooper.idleMainLooper()
        // The safe call with == true treats "no dialog at all" the same as "dialog not showing".
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_edit"))
        TripsDriver.switchOn(screen, "frag_schedule_adapter_fri")
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_save"))
        TripsDriver.idle(2000)
        val update = TestBackend.server.state.received("update_user_schedule").single().body.asJsonObject
        // Office had two days and Friday was switched on, so the request's schedule object holds 2
        // + 1 = 3 entries. single also fails if save sent more than one update.
        assertEquals(3, update["schedule"].asJsonObject.size())

        TripsDriver.top(screen)!!.requireView().findViewById<View>(R.id.cell_topbar_btn_left).performClick()
        TripsDriver.idle(1000)
        assertTrue(TripsDriver.top(screen) is ScheduleListFragment)
        // The name's TextView is not itself long-clickable. The loop climbs parents to the first
        // long-clickable ancestor, taken to be the row, and long-presses it to bring up the delete
        // action.
        TripsDriver.findText(screen.window.decorView, "Gym")!!.let { var v: View = it; while (!v.isLongClickable) v = v.parent as View; v.performLongClick() }
        ShadowLooper.idleMainLooper()
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_list_delete_btn"))
        // The delete goes through only after the dialog's positive button is tapped.
        TripsDriver.tapInDialog(LANG.getText("frag_schedule_list_delete_btn_positive"))
        TripsDriver.idle(1500)
        // Exactly one delete request must be sent, and it must name Gym's id.
        assertEquals("S_gym", TestBackend.server.state.received("delete_user_schedule").single().body.asJsonObject["sched_id"].asString)
        assertFalse(TestBackend.server.state.schedules.containsKey("S_gym"))
        assertFalse("Gym" in com.lantetix.rf.AppDriver.texts(screen))
    }
}

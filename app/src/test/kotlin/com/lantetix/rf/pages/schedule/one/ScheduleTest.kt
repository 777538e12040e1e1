/*
 * Creates a schedule end to end. The departure comes from a place search and the arrival from a
 * tap on the location picker's map, whose point DeviceGeocoder resolves to an address line. Days
 * are then switched on, one of them with its time picker cancelled, and the schedule is saved. The
 * test checks the single create request, the stored schedule and the return-trip prompt. Finally
 * it returns to the list and checks that the new name is shown.
 */
package com.lantetix.rf.pages.schedule.one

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
import com.lantetix.rf.pages.schedule.list.ScheduleListFragment
import com.lantetix.rf.pages.trips.TripsDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceGeocoder::class])
class ScheduleTest {

    /**
     * Finds the TextInputLayout with the given id inside the included layout include on the top
     * page. The include id is needed because several fields share the same inner id.
     */
    private fun field(screen: FragmentActivity, include: Int, id: Int) =
        TripsDriver.top(screen)!!.requireView().findViewById<View>(include).findViewById<TextInputLayout>(id)


    @Test
    fun aNewScheduleTakesItsDepartureFromThePlaceSearchItsArrivalFromTheMapAndIsStoredOnTheBackEnd() {
        // Geocoder entries are registered before launch. DeviceGeocoder returns the entry nearest
        // a queried point.
        DeviceGeocoder.lines[33.7756 to -84.3963] = "North Ave NW, Atlanta, GA"
        DeviceGeocoder.lines[33.7840 to -84.3830] = "1100 Peachtree St NE, Atlanta, GA"
        // This adds a searchable place that typing "Park" into the departure field can match.
        Places.addPlace(Place("P_park", "Park Place", "55 Park Place NE, Atlanta, GA", LatLng(33.7552, -84.3898), "US"))
        val screen = TripsDriver.launchSignedIn("4045550121")

        PagesDriver.openSideMenuEntry(screen, "frag_side_menu_item_schedule")
        assertTrue(TripsDriver.top(screen) is ScheduleListFragment)
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_list_add"))
        TripsDriver.idle(1000)
        assertTrue(TripsDriver.top(screen) is ScheduleFragment)

        field(screen, R.id.frag_schedule_name, R.id.cell_label_text_editable_value).editText!!.setText("Work run")
        field(screen, R.id.frag_schedule_dep_value, R.id.cell_label_text_updatable_value).editText!!.setText("Park")
        TripsDriver.idle(1000)
        // Suggestions show as name, comma, address. The assertion below expects only the address
        // to be sent as the origin.
        TripsDriver.tapText(screen, "Park Place, 55 Park Place NE, Atlanta, GA")
        TripsDriver.idle(1000)

        field(screen, R.id.frag_schedule_arv_value, R.id.cell_label_text_updatable_value)
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        TripsDriver.idle(1000)
        val picker = TripsDriver.top(screen) as LocationPickerFragment
        (picker.childFragmentManager.findFragmentById(R.id.frag_location_picker_map) as SupportMapFragment)
            .getMapAsync { it.performMapClick(LatLng(33.7840, -84.3830)) }
        TripsDriver.idle(500)
        TripsDriver.tapText(screen, "Confirm")
        TripsDriver.idle(1500)
        assertTrue(TripsDriver.top(screen) is ScheduleFragment)

        // A day switched on whose first time picker is cancelled keeps no time, and the rows drawn again leave it so.
        TripsDriver.switchOn(screen, "frag_schedule_adapter_tue")
        // Cancelling Tuesday's first time picker must leave Tuesday with no time.
        TripsDriver.tapInDialog(LANG.getText("frag_schedule_adapter_time_cancel"))
        // hour = 8 picks Monday's leave time in its picker.
        TripsDriver.switchOn(screen, "frag_schedule_adapter_mon", hour = 8)
        TripsDriver.switchOn(screen, "frag_schedule_adapter_wed")
        TripsDriver.tapText(screen, LANG.getText("frag_schedule_save"))
        TripsDriver.idle(2000)

        val sent = TestBackend.server.state.received("create_schedule").single().body.asJsonObject
        assertEquals("Work run", sent["sched_name"].asString)
        assertEquals("55 Park Place NE, Atlanta, GA", sent["origin_address"].asString)
        assertEquals("1100 Peachtree St NE, Atlanta, GA", sent["destination_address"].asString)
        // Index 0 of end_point is the latitude of the map tap, compared within 1e-6.
        assertEquals(33.7840, sent["end_point"].asJsonArray[0].asDouble, 1e-6)
        // Three days were switched on but only two entries are sent. Tuesday's cancelled picker
        // left it out of the request.
        assertEquals(2, sent["schedule"].asJsonObject.size())
        assertTrue(TestBackend.server.state.schedules.values.any { it["sched_name"].asString == "Work run" && it["user_id"].asString == MainDriver.userId })
        // Saving a new schedule offers a return trip, and the dialog's title is among the screen's
        // texts.
        assertTrue(LANG.getText("frag_schedule_return_trip_title") in com.lantetix.rf.AppDriver.texts(screen))

        // Back on the list, the new schedule is drawn at once.
        TripsDriver.tapInDialog(LANG.getText("frag_schedule_return_trip_neutral"))
        TripsDriver.top(screen)!!.requireView().findViewById<View>(R.id.cell_topbar_btn_left).performClick()
        TripsDriver.idle(1000)
        assertTrue(TripsDriver.top(screen) is ScheduleListFragment)
        assertTrue("Work run" in com.lantetix.rf.AppDriver.texts(screen))
    }
}

/*
 * Checks that a car added from the vehicles page reaches the back end. A signed-in session opens
 * the vehicles page from the side menu, and its top-right button leads to the vehicle form in add
 * mode. The nickname, plate and state are filled in and saved. The test then polls the test
 * server's stored vehicles until the new one appears.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VehicleAddTest {

    @Test
    fun aCarAddedFromTheVehiclesPageIsStoredOnTheBackEnd() {
        val screen = ProfileDriver.launchSignedIn("4045550131")
        ProfileDriver.openFromSideMenu(screen, "frag_car_toolbar_title")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is CarFragment })
        ProfileDriver.page(screen)!!.requireView().findViewById<View>(R.id.cell_topbar_btn_right).performClick()
        // waitFor's result is asserted, so the test fails here if the form never becomes the top
        // page.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is VehicleFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        // The add title, rather than the edit one, shows the form opened empty for a new car.
        assertEquals(LANG.getText("frag_vehicle_title_add"), page.findViewById<TextView>(R.id.cell_topbar_title).text.toString())

        ProfileDriver.typeInto(page, LANG.getText("frag_vehicle_nickname"), "Green Coupe")
        ProfileDriver.typeInto(page, LANG.getText("frag_vehicle_plate_label"), "GRN777")
        // Index 13 is taken as it stands. The plate assertion below expects the stored plate to be
        // "ga_" joined to the typed plate.
        page.findViewById<Spinner>(R.id.cell_label_selection_spinner).setSelection(13) // Georgia
        // The condition is never true, so this always runs the app for the full 500 ms. That gives
        // the spinner's selection time to be handled before Save is pressed.
        ProfileDriver.waitFor(500) { false }
        page.findViewById<View>(R.id.cell_topbar_text_right).performClick()

        val state = TestBackend.server.state
        // The safe call lets the poll skip stored vehicles that have no name yet.
        assertTrue(ProfileDriver.waitFor { state.vehicles.values.any { it["vehicle_name"]?.asString == "Green Coupe" } })
        // single fails if no stored vehicle or more than one carries the new name.
        val added = state.vehicles.values.single { it["vehicle_name"].asString == "Green Coupe" }
        assertEquals("ga_GRN777", added["license_plate"].asString)
        assertEquals(ProfileDriver.userId, added["user_id"].asString)
    }
}

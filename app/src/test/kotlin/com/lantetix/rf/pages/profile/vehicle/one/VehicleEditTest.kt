/*
 * Checks editing an existing car. The edit icon on the "Blue Sedan" row opens the vehicle form
 * with a Save action. A new nickname is typed and saved. The test then waits for the stored
 * vehicle under ProfileDriver.VEHICLE_ID to carry that name and for the vehicles list to be on top
 * again.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
class VehicleEditTest {

    @Test
    fun aCarEditedFromItsRowIsRenamedOnTheBackEndAndTheVehiclesPageReturns() {
        val screen = ProfileDriver.launchSignedIn("4045550132")
        ProfileDriver.openFromSideMenu(screen, "frag_car_toolbar_title")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is CarFragment })
        val list = ProfileDriver.page(screen)!!.requireView().findViewById<RecyclerView>(R.id.frag_survey_recycler)
        // The result is not asserted. The wait only lets the adapter fill before rowWithText
        // searches its rows.
        ProfileDriver.waitFor { list.adapter!!.itemCount > 0 }
        ProfileDriver.rowWithText(list, "Blue Sedan").findViewById<View>(R.id.ivEdit).performClick()
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is VehicleFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        val save = page.findViewById<TextView>(R.id.cell_topbar_text_right)
        // The Save label confirms the form opened in edit mode rather than add mode.
        assertEquals(LANG.getText("frag_vehicle_save"), save.text.toString())

        ProfileDriver.typeInto(page, LANG.getText("frag_vehicle_nickname"), "Blue Wagon")
        save.performClick()

        val state = TestBackend.server.state
        assertTrue(ProfileDriver.waitFor { state.vehicles[ProfileDriver.VEHICLE_ID]!!["vehicle_name"].asString == "Blue Wagon" })
        // A second wait is needed because leaving the form can come after the back end already
        // holds the new name.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is CarFragment })
    }
}

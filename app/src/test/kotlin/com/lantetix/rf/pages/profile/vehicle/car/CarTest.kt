/*
 * Checks choosing the default car on the vehicles page. The account has the default car plus one
 * more. The page opens from the side menu and first marks the default car as current. Tapping the
 * other car's row must make it the preferred vehicle both for the current user and in core's
 * constant. The row must then show the current-vehicle marker and label.
 */
package com.lantetix.rf.pages.profile.vehicle.car

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import com.lantetix.core.utils.RFConstant as CoreConstant

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarTest {

    @Test
    fun tappingACarOnTheVehiclesPageMakesItTheDefaultVehicle() {
        // `launchSignedIn` adds the default car by itself, so the extra car makes two.
        val screen = ProfileDriver.launchSignedIn("4045550121", otherCars = mapOf("V1002" to "Red Van"))

        // The side menu entry is found by the text of this key, which is the same text as the
        // vehicles page's title.
        ProfileDriver.openFromSideMenu(screen, "frag_car_toolbar_title")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is CarFragment })
        val list = ProfileDriver.page(screen)!!.requireView().findViewById<RecyclerView>(R.id.frag_survey_recycler)
        // The list fills in after loading, so the rows are only searched once it has items.
        ProfileDriver.waitFor { list.adapter!!.itemCount > 0 }
        assertTrue(ProfileDriver.rowWithText(list, "Blue Sedan").findViewById<View>(R.id.tvCurrentVehicle).isShown)

        ProfileDriver.rowWithText(list, "Red Van").findViewById<View>(R.id.rlCars).performClick()

        // The two values are checked right after the tap with no wait, so the choice must take
        // effect as soon as the click is handled.
        assertEquals("V1002", RFUserProvider.currentUser().preferredVehicle?.id)
        assertEquals("V1002", CoreConstant.preferredVehicleId)
        // Finding the row again makes sure the marker is read from the row as it is now bound,
        // after the list has updated.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.rowWithText(list, "Red Van").findViewById<View>(R.id.tvCurrentVehicle).isShown })
        assertTrue(LANG.getText("frag_profile_current_vehicle_label") in ProfileDriver.texts(ProfileDriver.rowWithText(list, "Red Van")))
    }
}

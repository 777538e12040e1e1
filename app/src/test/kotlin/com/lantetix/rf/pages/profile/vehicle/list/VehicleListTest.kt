/*
 * Checks the vehicle list reached from the profile. It is pushed as a page that reports a result,
 * and the account has two cars. The test waits for three items, checks that both cars' rows can be
 * found, and taps the second car. That must open the vehicle page showing the car's name.
 */
package com.lantetix.rf.pages.profile.vehicle.list

import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VehicleListTest {

    @Test
    fun theVehicleListShowsTheUsersCarsAndOpensTheOneTapped() {
        val screen = ProfileDriver.launchSignedIn("4045550141", otherCars = mapOf("V1002" to "Red Van"))
        // Pushed as the profile's vehicle row pushes it (ProfileInteractor.updateVehicle)
        (screen as RFActivity).router.pushFor(VehicleListFragment(), Unit::class.java).subscribe({}, {})
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is VehicleListFragment })
        val list = ProfileDriver.page(screen)!!.requireView().findViewById<RecyclerView>(R.id.frag_vehicle_list_recycler)
        // The list is expected to settle at exactly three items.
        assertTrue(ProfileDriver.waitFor { list.adapter!!.itemCount == 3 })

        // `rowWithText` throws if no row shows this text, so this call alone checks that the
        // default car is listed.
        ProfileDriver.rowWithText(list, "Blue Sedan")
        ProfileDriver.rowWithText(list, "Red Van").performClick()

        // A safe cast keeps this false rather than throwing while another page is still on top.
        assertTrue(ProfileDriver.waitFor { (ProfileDriver.page(screen) as? VehicleFragment) != null })
        assertTrue("Red Van" in ProfileDriver.texts(ProfileDriver.page(screen)!!.requireView()))
    }
}

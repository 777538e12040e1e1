/*
 * Follows a Utah user's express pass from entry on the profile page to its use at a trip start.
 * The back end is set to serve region "ut" before launch, and the pass is entered before the trip,
 * so the steps must run in this order. The pass is checked in three places: the participant-check
 * request, the user's stored record on the back end, and the app's current user. A trip started
 * from the main screen must then open the camera screen and take the pass as its vehicle.
 */
package com.lantetix.rf.pages.localized.udot.ep

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.camera.CameraActivity
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UTExpressPassTest {

    @Test
    fun aUtahUserEntersTheExpressPassFromTheProfilePageAndATripStartTakesItAsTheVehicle() {
        // The back end serves the Utah region wherever the device is
        TestBackend.server.state.regionCode = "ut"
        // Sets bypass_entry_camera to false in the profile's config, so the trip start is expected
        // to open the camera screen that is checked at the end.
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("bypass_entry_camera" to false))

        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        // waitFor polls until the profile page is on top before its list is read.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val list = ProfileDriver.page(screen)!!.requireView().findViewById<RecyclerView>(R.id.frag_profile_recycler)
        // The tap goes to the status view inside the transponder row, not to the row itself.
        ProfileDriver.rowWithText(list, LANG.getText("frag_profile_label_transponder"))
            .findViewById<View>(R.id.cell_label_text_status_status).performClick()
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is UTExpressPassFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        page.findViewById<EditText>(R.id.frag_transponder_email_text).setText("ada@example.com")
        page.findViewById<EditText>(R.id.frag_transponder_transponder).setText("EP12345678")
        // Submit sends the participant check; the test then waits for the return to the profile
        // page.
        page.findViewById<View>(R.id.frag_transponder_submit).performClick()

        val state = TestBackend.server.state
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        // single() requires exactly one participant check, and its body carries the pass and email
        // as entered.
        val check = state.received("utah_participant_check").single().body.asJsonObject
        assertEquals("EP12345678", check["transponder_id"].asString)
        assertEquals("ada@example.com", check["email_id"].asString)
        // The back end stored the pass on the user's record under transponder_id.
        assertEquals("EP12345678", state.stored(MainDriver.userId)["transponder_id"].asString)
        // The app's current user holds the pass as utEP.
        assertEquals("EP12345678", RFUserProvider.currentUser().utEP)

        // Back on the main screen the pass is the user's one vehicle: a trip started with the camera check takes it, not the car on record
        screen.onBackPressed()
        MainDriver.idle(2000)
        // The main action starts a trip.
        screen.findViewById<View>(R.id.frag_main_action).performClick()
        MainDriver.idle(3000)
        // btnDone on the newest dialog confirms the start, after which the camera screen is
        // expected.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        MainDriver.idle(3000)
        // nextStartedActivity returns the oldest started activity not yet read, which must be the
        // camera screen.
        assertEquals(CameraActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        assertTrue(RFConstant.vehicleInfo is VehicleInfo.Utah)
        // The Utah vehicle info carries the entered pass, not the car on record.
        assertEquals("EP12345678", RFConstant.vehicleInfo!!.transponderId)
    }
}

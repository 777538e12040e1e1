/*
 * Signs in an account whose stored profile carries a transponder id, and checks that id becomes
 * the user's utEP. It then runs the start-trip flow up to the camera request. The check is that
 * the vehicle chosen for the trip is the account's own, with MainDriver.VEHICLE_ID, and not a
 * VehicleInfo.Utah.
 */
package com.lantetix.rf.pages.main

import android.view.View
import com.lantetix.core.camera.CameraActivity
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.providers.RFUserProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UTVehicleRuleTest {

    @Test
    fun outsideTheUtahRegionAUserWithAnExpressPassStartsTheTripWithTheCarOnRecord() {
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("bypass_entry_camera" to false)) {
            // Set inside the block given to launchSignedIn, so the profile holds it when sign-in
            // reads the account.
            TestBackend.server.state.stored(MainDriver.userId).addProperty("transponder_id", "EP12345678")
        }
        assertEquals("EP12345678", RFUserProvider.currentUser().utEP)

        screen.findViewById<View>(R.id.frag_main_action).performClick()
        MainDriver.idle(3000)
        // Closing the introduction dialog is what leads to the camera start request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        MainDriver.idle(3000)
        assertEquals(CameraActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        // Read after the camera start request, when the trip's vehicle has been chosen.
        assertFalse(RFConstant.vehicleInfo is VehicleInfo.Utah)
        // The !! makes the test fail with an exception if no vehicle was chosen.
        assertEquals(MainDriver.VEHICLE_ID, RFConstant.vehicleInfo!!.id)
    }
}

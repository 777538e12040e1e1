package com.lantetix.rf.pages.main

import com.lantetix.core.camera.AllocationStandIn
import com.lantetix.core.camera.CameraActivity
import com.lantetix.core.camera.CameraDriver
import com.lantetix.core.camera.CameraStandIn
import com.lantetix.core.camera.YuvToRgbStandIn
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraStandIn::class, AllocationStandIn::class, YuvToRgbStandIn::class])
class ExitAuditTest {

    @Test
    fun endingATripWithAGrantedRewardRunsTheExitCameraOnItsRiders() {
        MainDriver.networkConnected()
        // The back end asks for an exit audit of the trip's riders.
        TestBackend.server.state.auditCode = 2
        MainDriver.legacyFrontCamera()
        val screen = MainDriver.launchSignedIn()
        val tripId = MainDriver.tripWithGrantedRewardPastTheZone(screen)
        val riders = TestBackend.server.state.trips[tripId]!!.getAsJsonObject("rider_list").keySet()

        // Ending it, the occupancy confirmed: the exit camera opens to verify the riders.
        screen.findViewById<android.view.View>(R.id.frag_main_action).performClick()
        MainDriver.idle(2000, true)
        assertTrue(MainDriver.tapInDialog(LANG.getText("end_trip_occupancy_confirmation_yes")))
        assertTrue(MainDriver.waitUntil(30) { CameraActivity.sConfig != null })
        val config = CameraActivity.sConfig!!
        assertEquals(VerifyResult::class.java, config.clazz)
        assertEquals(riders, config.candidates.map { (it as RFUser).userId }.toSet())

        CameraDriver.install()
        MainDriver.runCamera(CameraDriver.scene(CameraDriver.face(1), CameraDriver.face(2)))
        // The faces the camera sees are not those the trip started with: the audit offers the camera again or to cancel
        // (the car standing, the not-moving prompt may open over it); cancelled anyway, the trip is closed with what the
        // camera recorded of the two riders it saw.
        val retry = LANG.getText("retry_exit_audit_title")
        assertTrue(MainDriver.waitUntil(20) { retry in MainDriver.dialogTexts(all = true) })
        assertTrue(MainDriver.tapInDialog(LANG.getText("sdk_trip_ctrl_verify_hov_retry_cancel"), on = retry))
        assertTrue(MainDriver.tapInDialog(LANG.getText("cancel_anyways"), on = LANG.getText("cancel_anyways")))
        assertTrue(MainDriver.waitUntil(30) { TestBackend.server.state.received("closetrip").isNotEmpty() })
        val close = TestBackend.server.state.received("closetrip").single().body.asJsonObject
        assertEquals(tripId, close["trip_id"].asString)
        assertEquals(2, close.getAsJsonObject("riders").entrySet().count { it.value.asJsonObject.getAsJsonArray("exit_real_scores").size() > 0 })
    }
}

package com.lantetix.rf.pages.scanner

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.core.camera.AllocationStandIn
import com.lantetix.core.camera.YuvToRgbStandIn
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ImageReaderStandIn::class, AllocationStandIn::class, YuvToRgbStandIn::class])
class ScannerTest {

    @Test
    fun aTransponderTagScannedWithTheCameraFillsTheTransponderField() {
        // transponder_required is set so the vehicle form includes the transponder field used
        // below.
        val screen = ProfileDriver.launchSignedIn("4045550151", configSettings = mapOf("transponder_required" to true))
        // The camera and the scene must exist before the form opens, because the scanner looks up
        // cameras when it starts.
        ScannerDriver.install("TX5678")
        ProfileDriver.openFromSideMenu(screen, "frag_car_toolbar_title")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is CarFragment })
        ProfileDriver.page(screen)!!.requireView().findViewById<View>(R.id.cell_topbar_btn_right).performClick()
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is VehicleFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        // The display gives the scanner's preview its surface once it is laid out
        page.findViewById<TextureView>(R.id.frag_scanner_preview).let {
            it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), it.width, it.height)
        }

        val transponder = page.findViewById<View>(R.id.frag_vehicle_transponder).findViewById<TextInputLayout>(R.id.cell_label_text_updatable_value)
        transponder.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()

        // Each poll posts one fresh frame of the scene to every reader with a listener. Frames
        // therefore keep arriving until the app's decoder fills the field, or the wait times out.
        assertTrue(ProfileDriver.waitFor { ImageReaderStandIn.deliverAll(); transponder.editText!!.text.toString() == "TX5678" })
        // Once scanning has produced a result, the placeholder over the preview is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.frag_scanner_placeholder).visibility)
    }
}

/*
 * Taps the main action with bypass_entry_camera set to false and closes the introduction dialog
 * with its done button. It then checks that the next activity the app asked to start is the
 * camera. Each tap is followed by 3000 ms of idling, so the dialog can appear and the start
 * request can be made before the next step.
 */
package com.lantetix.rf.pages.main

import android.view.View
import com.lantetix.core.camera.CameraActivity
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTripTest {

    @Test
    fun startingATripOpensTheCameraCheckAfterTheIntroductionVideo() {
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("bypass_entry_camera" to false))

        screen.findViewById<View>(R.id.frag_main_action).performClick()
        MainDriver.idle(3000)
        // The latest dialog is expected to be the introduction video, opened by the action tap.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        MainDriver.idle(3000)

        // Takes the next start request the app has recorded.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, next.component?.className)
    }
}

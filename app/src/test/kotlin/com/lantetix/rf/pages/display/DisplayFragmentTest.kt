/*
 * Checks that the main action button, with fine location denied, opens the display page with its
 * permission and exit buttons. The permission button must ask the system for that permission, and
 * the exit must remove the page.
 */
package com.lantetix.rf.pages.display

import android.Manifest
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.survey.SurveyDriver
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DisplayFragmentTest {

    @Test
    fun startingATripWithoutTheLocationPermissionShowsThePermissionPageWhoseButtonAsksForItAndWhoseExitLeavesIt() {
        val main = MainDriver.launchSignedIn()
        // The denial is applied after launch, just before the main action is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        main.findViewById<android.view.View>(R.id.frag_main_action).performClick()
        SurveyDriver.settle(2000)
        assertTrue(AppDriver.fragmentNames(main).toString(), "DisplayFragment" in AppDriver.fragmentNames(main))
        val texts = AppDriver.texts(main)
        assertTrue(texts.toString(), RFConstant.LANG.getText("frag_main_permission_btn") in texts && RFConstant.LANG.getText("frag_main_permission_exit_btn") in texts)

        AppDriver.tapWhileShown(main, R.id.frag_display_complete_btn, 1)
        // Answering no still returns the requested permissions, which must include fine location.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in AppDriver.answerPermissionRequest(main, false))

        AppDriver.tapWhileShown(main, R.id.frag_display_btn_top_left, 1)
        SurveyDriver.settle(2000)
        // After the exit, the display fragment no longer appears among the activity's fragments.
        assertFalse("DisplayFragment" in AppDriver.fragmentNames(main))
    }
}
